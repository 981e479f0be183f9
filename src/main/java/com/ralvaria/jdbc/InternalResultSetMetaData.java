package com.ralvaria.jdbc;

import java.sql.SQLException;
import java.sql.Types;

/**
 * InternalResultssetMetaData
 *
 */

class InternalResultSetMetaData extends ResultSetMetaImpl {

	// link to the InternalResultSet to get MetaInfo from
	InternalResultSetMetaData(InternalResultSet rs) {
		// Every getter casts rs to InternalResultSet, so only that type may be passed.
		super(rs);
	}

	/**
	 * Catalog Name, fixed
	 * 
	 * @throws SQLException
	 */
	@Override
    public String getCatalogName(int column) throws SQLException {
		return "Internal";
	}

	/**
	 * Schema Name, fixed
	 * 
	 * @throws SQLException
	 */

	@Override
    public String getSchemaName(int column) throws SQLException {
		return "";
	}

	/**
	 * Table Name - from internal ResultSet creation - used for debugging
	 * 
	 * @throws SQLException
	 */
	@Override
    public String getTableName(int column) throws SQLException {
		// This is the name given at construction, "dummy" for sets made by create().
		return ((InternalResultSet) rs).name;
	}

	/**
	 * Get number of columns in the ResultSet
	 */
	@Override
    public int getColumnCount() {
		return ((InternalResultSet) rs).cols;
	}

	/**
	 * Get column name (user designed names)
	 * 
	 * @param i
	 *            Column 1..
	 * @return name given when the column was added
	 */
	@Override
    public String getColumnName(int i) throws SQLException {
		String cName = ((InternalResultSet) rs).columns.elementAt(i - 1);
        rs.logger.finest("Column " + i + " = " + cName);
		return cName;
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
		// col is 1-based, as in JDBC.
		return ((InternalResultSet) rs).columntypes.elementAt(col-1);
	}

	/**
	 * get the Name of the Type for a given Column
	 * 
	 * @param col
	 *            Column number (1..)
	 * @return name of the type from the global type list
	 */

    @Override
	public String getColumnTypeName(int col) throws SQLException {
        int type = getColumnType(col);
        rs.logger.finest(
                "getColumnTypeName(" + col
                        + ") type = " + type);
		// Unknown types give a descriptive text here, whereas getColumnDisplaySize throws for
		// them.
		switch (type) {
		case Types.VARCHAR:
			return "VARCHAR";
		case Types.INTEGER:
			return "INTEGER";
		case Types.SMALLINT:
			return "SMALLINT";
		case Types.NVARCHAR:
			return "NVARCHAR";
		default:
			return "N/A (" + type + ") in Col " + col;
		}
	}

	/**
	 * Get the Length of the Type for a given Column
	 * 
	 * @param col
	 *            (1..)
	 * @return length
	 */
	@Override
    public int getColumnDisplaySize(int col) throws SQLException {
        int type = getColumnType(col);
        rs.logger.finest(
                "getColumnDisplaySize(" + col
                        + ") type = " + type);
		// INTEGER allows 11 characters, enough for "-2147483648", and SMALLINT 6 for "-32768".
		switch (type) {
		case Types.VARCHAR:
			return 2000;
		case Types.NVARCHAR:
			return 4000;
		case Types.INTEGER:
			return 11;
		case Types.SMALLINT:
			return 6;
		}
		throw new SQLException("Unknown type in Internal ResultSet");
	}

}
