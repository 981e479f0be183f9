/*
 * Answers JDBC parameter metadata queries from an array of DataTypeInfo entries, one per
 * parameter. A 1-based JDBC index i reads entry i - 1. The count comes from the array length.
 * Type, name, precision, nullability and signedness come from that entry, while the class name,
 * mode and scale are the same for every parameter.
 */
package com.ralvaria.jdbc;

import com.ralvaria.rdsa.DataTypeInfo;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

class ParameterMetaDataImpl implements ParameterMetaData {

	/**
	 * Per-parameter type descriptions in the order of the statement's parameters; null makes
	 * getParameterCount report 0.
	 */
	private DataTypeInfo[] pmd = null;

	@SuppressWarnings("unused")
	private ParameterMetaDataImpl()
	{
		pmd = null;
	}
	
	/**
	 * Keeps the given array as is, so later reads see the entries the command returned.
	 */
	public ParameterMetaDataImpl(DataTypeInfo[] _pmd)
	{
		pmd = _pmd;
	}
	
	@Override
	public String getParameterClassName(int index) throws SQLException {
		return Object.class.getCanonicalName();
	}

	@Override
	public int getParameterCount() throws SQLException {
		if (pmd == null)
			return 0;
		return pmd.length;
	}

	@Override
	public int getParameterMode(int index) throws SQLException {
		return ParameterMetaData.parameterModeIn;
	}

	@Override
	public int getParameterType(int i) throws SQLException {
		// Index i maps to pmd[i - 1], so i = 1 reads the first entry; any i above pmd.length
		// returns 0 without reading.
		if (i <= pmd.length)
			return pmd[i - 1].getType();
		else return 0;
	}


	@Override
	public String getParameterTypeName(int i) throws SQLException {
		if (i <= pmd.length)
			return pmd[i - 1].getName();
		else return null;
	}

	@Override
	public int getPrecision(int i) throws SQLException {
		if (i <= pmd.length)
			return pmd[i - 1].getSize();
		else return 0;
	}

	@Override
	public int getScale(int i) throws SQLException {
		// Both branches give 0, so scale is 0 for every index.
		if (i <= pmd.length)
			return 0;
		else return 0;
	}

	@Override
	public int isNullable(int i) throws SQLException {
		// Maps the entry's boolean to parameterNullable or parameterNoNulls; indices past the end
		// report parameterNullableUnknown.
		if (i <= pmd.length)
			return pmd[i - 1].isNullable() ? ParameterMetaData.parameterNullable : ParameterMetaData.parameterNoNulls; 
		else return ParameterMetaData.parameterNullableUnknown;
	}

	@Override
	public boolean isSigned(int i) throws SQLException {
		// A null isUnsigned value counts as not signed; otherwise signedness is its negation, so
		// Boolean.FALSE gives true.
		if (i <= pmd.length)
			if (pmd[i - 1].isUnsigned() == null)
				return false;
			else
				return !(Boolean) pmd[i - 1].isUnsigned();
		else return false;
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException 
	{
		try { return iface.isAssignableFrom(ParameterMetaDataImpl.class); }
		catch(Exception x) { throw new SQLException(x.getMessage(), x); }
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		// The cast holds because isWrapperFor is true only when iface is this class or one of its
		// supertypes.
		if (isWrapperFor(iface))
			return (T) this;
		throw new SQLException("Cannot unwrap to " + iface.getCanonicalName() + ". Do you mean " + super.getClass().getCanonicalName() + " instead?");
	}
}
