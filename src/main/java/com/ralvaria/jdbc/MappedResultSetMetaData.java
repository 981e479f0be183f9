package com.ralvaria.jdbc;

import java.sql.JDBCType;
import java.sql.SQLException;

/**
 * MappedResultSetMetaData: the mapped columns of a MappedResultSet, not those of its reader
 *
 */

class MappedResultSetMetaData extends ResultSetMetaImpl {

	MappedResultSetMetaData(MappedResultSet rs) {
		// Every getter casts rs to MappedResultSet, so only that type may be passed.
		super(rs);
	}

	/**
	 * Get number of mapped columns
	 */
	@Override
	public int getColumnCount() {
		return ((MappedResultSet) rs).cols;
	}

	/**
	 * Get column name given when the column was added
	 * 
	 * @param i
	 *            Column 1..
	 */
	@Override
	public String getColumnName(int i) throws SQLException {
		return ((MappedResultSet) rs).columns.elementAt(i - 1);
	}

	/**
	 * Get the Type given when the column was added
	 * 
	 * @param col
	 *            Column 1..n
	 * @return Type from java.sql.Types
	 */
	@Override
	public int getColumnType(int col) throws SQLException {
		return ((MappedResultSet) rs).dataType.elementAt(col - 1);
	}

	@Override
	public String getColumnTypeName(int col) throws SQLException {
		return JDBCType.valueOf(getColumnType(col)).getName();
	}
}
