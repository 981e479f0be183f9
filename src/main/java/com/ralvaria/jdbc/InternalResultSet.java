package com.ralvaria.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * Result set with client side data storage
 * 
 */

class InternalResultSet extends ResultSetImpl implements ResultSet {

	/**
	 * create() sets this explicitly. A directly constructed instance starts with the field
	 * default, false.
	 */
	private boolean closed;

	String name;

	/**
	 * Each row is an Object array sized to cols when the row was created, so columns added later
	 * are missing from earlier rows.
	 */
	Vector<Object[]> internalData = null;
	private InternalResultSetMetaData irmd = null;

	// PI specific Data Fields:
	Vector<String> columns = null;
	Vector<Integer> columntypes = null;
	int rows;
	int cols;

	/**
	 * Construct ResultSet for internal use
	 * 
	 * @param name
	 *            for Debugging and MetaData
	 */
	InternalResultSet(String name, Logger logger) {
		super(logger);

		this.name = name;
        logger.finest(name + " - Constructor");
		rows = 0;
		cols = 0;
	}

	/**
	 * Create internal ResultSet from known colum Names
	 * 
	 * @param cols
	 *            - Array of Column Names
	 * @return new true empty ResultSet Object
	 */
	static InternalResultSet create(String[] cols, Logger log) {
        InternalResultSet empty;

        // "dummy" is what getTableName reports for sets built here.
        empty = new InternalResultSet("dummy", log);
		for (String name : cols)
			empty.addColumn(name);
		empty.closed = false;
		return empty;
	}

	/**
	 * Add a Colum - necessary to construct the metadata data of the
	 * ResultSet. - * to communicate number and names of columns - values will
	 * be stored in arrays of objects. To get a new object back, it must
	 * be converted into the demanded datatype.
	 *
	 * @param name
	 *            Name of the Field
	 * @return Number of Columns in all
	 */

	int addColumn(String name) {
		// Columns added without a type are NVARCHAR.
		return addColumn(name, java.sql.Types.NVARCHAR);
	}

	int addColumn(String name, int type) {
		if (columns == null)
			columns = new Vector<String>();
		if (columntypes == null)
			columntypes = new Vector<Integer>();
		columns.add(name);
		columntypes.add(type);
		cols++;
		return cols;
	}

	/**
	 * Store a value in the result set
	 * 
	 * @param row
	 *            Row to store data in, starting via 0, returns false if out of
	 *            range
	 *            Max Value autoextends one row
	 * @param col
	 *            Column to store in, starting with Zero via 0
	 * @param value
	 *            to be stored
	 * @return true if no error occured
	 */

	boolean putData(int row, int col, Object value) {
		// Rows are append only: row may equal rows to add one new row, but can never skip ahead.
		// With 2 rows, putData(2, ...) adds a third row and putData(3, ...) returns false.
		if (internalData == null) {
			internalData = new Vector<Object[]>();
			rows = 0;
		}
		if (row < 0 || row > rows)
			return false;
		if (col < 0 || col >= cols)
			return false;
		boolean result;
		if (row == rows) {
			Object[] newrow = new Object[cols];
			result = internalData.add(newrow);
			rows++;
		    // A new row means a cursor at the end is no longer after the last row.
		    afterLast = false;
		} else
			result = true;
		// A column added after this row was made is out of range for it.
		if (col >= internalData.elementAt(row).length)
			return false;
		internalData.elementAt(row)[col] = value;
		return result;
	}

	/**
	 * Get MetaDatta for this ResultSet - Number of fields and their names
	 * 
	 */
	@Override
	public InternalResultSetMetaData getMetaData() throws SQLException {
		if (irmd == null) {
			logger.finest(name + " - new MetaData");
			irmd = new InternalResultSetMetaData(this);
		}
		return irmd;
	}

	/**
	 * Close the ResultSet, only marks it as closed
	 */
	@Override
	public void close() throws SQLException {
		// Only marks the set closed. The data is kept, and beforeFirst reopens it.
		if (closed) {
            logger.finest("Was closed already");
		} else {
            logger.fine("Closing " + name);
		}
		closed = true;
	}

	/**
	 * Check open status of theResultSet
	 * 
	 * @return true if the ResultSet is closed, false otherwise.
	 */
	@Override
	public boolean isClosed() throws SQLException {
        logger.finest(name + (closed?" is closed":" not closed"));
		return closed;
	}

	/**
	 * Navigation to specified row
	 * 
	 * @param row
	 * @return success of action
	 */
	@Override
	public boolean absolute(int row) throws SQLException {
        // Row numbers here are 0-based, unlike the 1-based JDBC convention, and a negative row
        // sets beforeFirst.
        logger.finest(name + " - Nav absolute to row " + row);
        if (row < rows) {
            if (row < 0)
                beforeFirst = true;
            else
                beforeFirst = false;
            curRow = row;
            afterLast = false;
			return true;
		}
		afterLast = true;
		return false;
	}

	/**
	 * Jump behind the end of the ResultSets Rows
	 * 
	 */
	@Override
	public void afterLast() throws SQLException {
		// next() reads the position from curRow, so the cursor moves to the last row's place.
		beforeFirst = false;
		curRow = rows - 1;
		afterLast = true;
	}

	/**
	 * Reset navigation to start of the result set
	 * 
	 */
	@Override
	public void beforeFirst() throws SQLException {
        logger.finest(name + " - beforefirst() of " + rows + " rows");
		if (closed) {
            logger.warning("InternalResultSet is closed. We reopen it implicitly.");
			closed = false;
		}
		beforeFirst = true;
		curRow = -1;
		// For an empty set the cursor is after the last row straight away.
		afterLast = (rows <= 0);
	}

	/**
	 * Jump to first row (useful if we know the number of rows since the
	 * ResultSet is provided )
	 * 
	 * @return success of action
	 * @throws SQLException
	 */
	@Override
	public boolean first() throws SQLException {
        logger.finest(name + " - first() of " + rows + " rows");
		beforeFirst = false;
		if (rows > 0) {
			curRow = 0;
			afterLast = false;
			return true;
		}
		return false;
	}

    /**
     * Navigate to next row
     * @return 'True' = sucessfull 'False' = no more rows
     */
	@Override
	public boolean next() throws SQLException {
        logger.finest(name + " - next() row after " + curRow);
		// The first next() after beforeFirst lands on row 0 through first().
		if (beforeFirst)
			return first();
		// With 3 rows and curRow 2, afterLast becomes true and curRow stays 2.
		afterLast = (curRow >= rows - 1);
		if (!afterLast)
			curRow++;
		else
            logger.finest(name + " - reached afterlast at row " + curRow);
		return !afterLast;
	}

	/**
	 * Jump to last row
	 * 
	 * @throws SQLException
	 */
	@Override
	public boolean last() throws SQLException {
        logger.finest(name + " - last() jumps to row " + (rows - 1));
		if (rows > 0) {
			return absolute(rows - 1);
		}
		return false;
	}

	/**
	 * getObject of the current row
	 * 
	 * @param col
	 *            Column position starting with 1
	 * @return Object
	 */

	@Override
	public Object getObject(int col) throws SQLException {
		try {
			// col is 1-based, and a bad row or column index surfaces as SQLException.
			return internalData.elementAt(curRow)[col - 1];
		} catch (Exception ex) {
			throw new SQLException(ex.getMessage());
		}
	}

	@Override
	public Object getObject(String columnLabel) throws SQLException {
		return getObject(findColumn(columnLabel));
	}

	/**
	 * Translate a Column name into the 1..n columnNumber needed by the methods
	 * above
	 * 
	 * @param name
	 *            - Field Name
	 * @return Column Number 1..n
	 * @throws SQLException
	 */
	@Override
	public int findColumn(String name) throws SQLException {
		// Matching ignores case, and with duplicate names the first column wins.
		for (int i = 0; i < cols; i++)
			if (columns.elementAt(i).equalsIgnoreCase(name))
				return i + 1;
		throw new SQLException("Column Name " + name + " not found");
	}

	/**
	 * getObject with implicit cast to known type
	 * 
	 * @param col
	 *            Column position starting with 1
	 * @param typ
	 *            - class to cast
	 * @return Object
	 */

	@Override
	public Object getObject(int col, Map<String, Class<?>> typ)
			throws SQLException {
		try {
			Object o = internalData.elementAt(curRow)[col - 1];
			// SQL NULL reads as null; else the map's key is the value's class name.
			if (o == null)
				return null;
			return typ.get(o.getClass().getName()).cast(o);
		} catch (Exception ex) {
			throw new SQLException(ex.getMessage());
		}
	}

	@Override
	public String getString(int col) throws SQLException {
        if (logger != null)
            logger.finest("getString(" + col + ") at row "
                    + curRow);
		if (internalData==null) {
            if (logger != null)
                logger.severe("InternalData is null");
            return null;
		}

		// A missing cell gives null, and a row or column index out of range an SQLException.
		try {
			if (internalData.elementAt(curRow)==null) return null;
			if (internalData.elementAt(curRow)[col - 1]==null) return null;

			String s = internalData.elementAt(curRow)[col - 1].toString();
			if (logger != null)
				logger.finer("String(" + curRow + "," + col + ") = " + s);
			return s;
		} catch (Exception ex) {
			if (logger != null)
				logger.severe(ex.getClass().getName());
			throw new SQLException(ex.getMessage());
		}
	}

    @Override
	public short getShort(int col) throws SQLException {
        logger.finest("getShort(" + col + ") at row "
                + curRow);
		if (internalData == null) {
            logger.severe("InternalData is null");
			return 0;
		}
		try
		{
			// The cell must hold a Short. A null cell or any other type ends in SQLException.
			return (Short) internalData.elementAt(curRow)[col - 1];
        } catch (Exception ex) {
            throw new SQLException(ex.getMessage() + " Column " + col);
		}
	}

}
