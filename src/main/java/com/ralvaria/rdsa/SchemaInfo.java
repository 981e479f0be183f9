/*
 * Describes one column: its name, type code, nullability and size. The public constructor sets all
 * four values, and the class has no setters.
 */
package com.ralvaria.rdsa;

public class SchemaInfo
{
	private String name;
	private boolean nullable;
	private int type;
	private int size;

	@SuppressWarnings("unused")
	private SchemaInfo()
	{
	}

	public SchemaInfo(String name, int type, boolean nullable, int size)
	{
		this.name = name;
		this.type = type;
		this.nullable = nullable;
		this.size = size;
	}

	public String getName()
	{
		return name;
	}

	public boolean isNullable()
	{
		return nullable;
	}

	public int getType()
	{
		return type;
	}

	public int getSize()
	{
		return size;
	}
}
