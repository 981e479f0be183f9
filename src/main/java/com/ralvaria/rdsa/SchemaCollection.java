/*
 * Kinds of schema collections; getID returns the ordinal, so reordering the constants changes
 * every ID.
 */
package com.ralvaria.rdsa;

public enum SchemaCollection
{
	List,
	Catalogs,
	Schemas,
	Tables,
	Views,
	Columns,
	PrimaryKeys,
	ForeignKeys,
	Indexes,
	DataTypes;

	public short getID()
	{
		return (short) ordinal();
	}

	/**
	 * Returns null, not an exception, for an unknown or null name.
	 */
	public static SchemaCollection findName(String name) {
		try {
			return SchemaCollection.valueOf(name);
		}
		catch (Exception x) {
			return null;
		}
	}
}
