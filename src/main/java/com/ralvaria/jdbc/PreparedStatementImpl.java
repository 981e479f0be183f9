/*
 * Wraps a query string and a command created from the connection as a JDBC prepared statement,
 * collecting parameter values in a Parameters store that holds one or more sets. The typed setters
 * funnel into setObject, which checks the index and adds the value to the current set, and
 * addBatch starts a new set. executeUpdate, executeQuery and executeBatch each set the command
 * text just before running, and pass the store when it has rows. execute sends nothing itself: it
 * resets noMoreResults and reports whether the query is a select, leaving getUpdateCount to run
 * the update later.
 */
package com.ralvaria.jdbc;

import com.ralvaria.rdsa.DataReader;
import com.ralvaria.rdsa.Parameters;
import com.ralvaria.rdsa.RdsaException;

import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.logging.Level;

class PreparedStatementImpl extends StatementImpl implements PreparedStatement {

	
	/**
	 * Holds every parameter set; getRows() of 0 means no value was bound, and executeQuery accepts
	 * at most one row.
	 */
	private Parameters paramsVector = new Parameters();
	/**
	 * Cached parameter metadata, filled on first use by getParameterMetaData and dropped by
	 * clearParameters.
	 */
	ParameterMetaData pmd = null;
	/**
	 * Messages for the SQLExceptions from the setObject index check and from the rejected reader
	 * and clob setters.
	 */
	static final String wrongParameterIndex = "Parameter Index has to be 1 or greater ";
	static final String wrongParameterType = "Parameter Type is not supported";
	
	
	/**
	 * Private so that instances come from create, which fills preparedStmt and rdsaCommand.
	 */
	private PreparedStatementImpl(ConnectionImpl con) {
		super(con);
	}

	/**
	 * Throws when creating the command fails, with that failure as the cause.
	 */
	static PreparedStatement create(ConnectionImpl con, String query) throws SQLException {

		// The query is only stored here; each execute method hands it to the command as command
		// text before running.
		PreparedStatementImpl me = new PreparedStatementImpl(con);
		
		try {
			me.preparedStmt = query;
			me.rdsaCommand = con.connection.createCommand();
			me.logger.finer("Created PreparedStatement\n    " + query);
			return me;
		}
		catch (Exception e) {
			// Failures from createCommand are rethrown with the original as cause.
			throw new SQLException(e.getMessage(), e);
		}
	}
	
	/**
	 * Starts a new set in paramsVector, so the values set after this call belong to that set and
	 * executeBatch sends every set together.
	 */
	@Override
	public void addBatch() throws SQLException {
		// New set of parameters.
		paramsVector.addSet();
	}


	//
	// POSSIBLE ISSUE:
	//   - executeBatch executes "whatever is prepared (not needed for RDSA), returns ONLY total rows affected.
	
	@Override
	public int[] executeBatch() throws SQLException {
		// All parameter sets go to the command in one executeNonQuery call, so the array has one
		// element holding that call's single count, not one count per set.
		try {
			rdsaCommand.setCommandText(preparedStmt);
			int result = rdsaCommand.executeNonQuery(paramsVector);
			return new int[] {result};
		}
		catch(RdsaException e) {
			throw new SQLException(e.getMessage(), e);
		}
	}

	@Override
	public void clearParameters() throws SQLException {
		// Dropping pmd makes the next getParameterMetaData call ask the command again.
		paramsVector.clear();
		pmd = null;
	}

	@Override
	public boolean execute() throws SQLException {
		logger.finest("Not doing anything yet (just set the switch to expect int or Resultset) ");
		// setting the switch to expect a result set if it is a SELECT or SELECT INTO or equivalents
		noMoreResults = false;
		return isSelectQuery();
	}

	@Override
	public int executeUpdate() throws SQLException {
		logger.finest("PreparedStatement#executeUpdate()");
		int result = -1;
		// Set before running, so a later getUpdateCount returns -1 instead of executing the update
		// a second time.
		noMoreResults = true;
		try {
			rdsaCommand.setCommandText(preparedStmt);
			// With no bound values the plain overload runs; otherwise the whole parameter store is
			// passed.
			if (paramsVector.getRows() == 0)
				result = rdsaCommand.executeNonQuery();
			else
				result = rdsaCommand.executeNonQuery(paramsVector);
		}
		catch(Exception e) {
			throw new SQLException(e.getMessage(), e);
		}
		return result;
	}

	@Override
	public ResultSet executeQuery() throws SQLException {
		logger.finest("PreparedStatement#executeQuery()");
		ResultSet result = null;
		DataReader rd = null;
		try {
			// Closes any result set left open by an earlier execution before a new one replaces
			// it.
			closeResultSet();
			rdsaCommand.setCommandText(preparedStmt);
			// Zero rows runs without parameters, one row binds that set, and two or more are
			// rejected with an SQLException.
			if (paramsVector.getRows() == 0)
				rd = rdsaCommand.executeReader();
			else
				if (paramsVector.getRows() == 1)
					rd = rdsaCommand.executeReader(paramsVector);
				else
					throw new SQLException("Multiple Parameters supported only for executeBatch()");
			noMoreResults = true;
			// openResultSet keeps the new result set so the next execution can close it.
			result = openResultSet = new ResultSetImpl(this, rd);
		}
		catch (Exception e) {
			// Every failure, including the multi-row SQLException above, is rewrapped carrying
			// only its message.
			throw new SQLException(e.getMessage());
		}
		return result;
	}

	@Override
	public long executeLargeUpdate() throws SQLException {
		throw new SQLException("executeLargeUpdate() JDBC4.2 methods not supported");
	}

	@Override
	public int getUpdateCount() throws SQLException {
		// Returns -1 for a select or once results are used up; otherwise it runs executeUpdate
		// now. So after execute() on an update the statement runs here, and a second call returns
		// -1 because executeUpdate sets noMoreResults.
		return (isSelectQuery() || noMoreResults) ? -1 : executeUpdate();
	}

	@Override
	public ResultSetMetaData getMetaData() throws SQLException {
		logger.finest("PreparedStatement#getMetaData()");
		// Takes the metadata of the result set the base statement currently reports, rather than
		// describing the prepared query itself.
		return super.getResultSet().getMetaData();
	}

	@Override
	public ParameterMetaData getParameterMetaData() throws SQLException {
		logger.finest("PreparedStatement#getParameterMetaData()");
		try {
			// The command is asked only on the first call after creation or clearParameters; the
			// command text is set first so the command describes this query.
			if (pmd == null) {
				rdsaCommand.setCommandText(preparedStmt);
				pmd = new ParameterMetaDataImpl(rdsaCommand.getParameterMetaData());
			}
			return pmd;
		}
		catch (RdsaException rx) {
			throw new SQLException(rx.getMessage(), rx);
		}
	}

	@Override
	public void setArray(int parameterIndex, java.sql.Array x) throws SQLException {
		logger.fine("PreparedStatement#setArray(int, java.sql.Array) Not implemented yet");
	}

	@Override
	public void setAsciiStream(int parameterIndex, java.io.InputStream x) throws SQLException {
		logger.fine("PreparedStatement#setAsciiStream(int, java.io.InputStream) Not implemented yet");
	}

	@Override
	public void setAsciiStream(int parameterIndex, java.io.InputStream x, int length) throws SQLException {
		logger.fine("PreparedStatement#setAsciiStream(int, java.io.InputStream, int) Not implemented yet");
	}

	@Override
	public void setAsciiStream(int parameterIndex, java.io.InputStream x, long length) throws SQLException {
		logger.fine("PreparedStatement#setAsciiStream(int, java.io.InputStream, long) Not implemented yet");
	}

	@Override
	public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
		logger.fine("PreparedStatement#setBigDecimal(int, java.math.BigDecimal) Not implemented yet");
	}

	@Override
	public void setBinaryStream(int parameterIndex, java.io.InputStream x) throws SQLException {
		logger.warning("PreparedStatement#setBinaryStream(int, java.io.InputStream) Not implemented yet");
	}

	@Override
	public void setBinaryStream(int parameterIndex, java.io.InputStream x, int length) throws SQLException {
		logger.warning("PreparedStatement#setBinaryStream(int, java.io.InputStream, int) Not implemented yet");
	}

	@Override
	public void setBinaryStream(int parameterIndex, java.io.InputStream x, long length) throws SQLException {
		logger.warning("PreparedStatement#setBinaryStream(int, java.io.InputStream, long) Not implemented yet");
	}

	@Override
	public void setBlob(int parameterIndex, java.sql.Blob x) throws SQLException {
		logger.warning("PreparedStatement#setBlob(int, java.sql.Blob) Not implemented yet");
	}

	@Override
	public void setBlob(int parameterIndex, java.io.InputStream inputStream) throws SQLException {
		logger.fine("PreparedStatement#setBlob(int, java.io.InputStream) Not implemented yet");
	}

	@Override
	public void setBlob(int parameterIndex, java.io.InputStream inputStream, long length) throws SQLException {
		logger.fine("PreparedStatement#setBlob(int, java.io.InputStream, long) Not implemented yet");
	}

	@Override
	public void setBoolean(int parameterIndex, boolean x) throws SQLException {
		logger.fine("PreparedStatement#setByte(int, boolean) ");
		setObject(parameterIndex, x);
	}

	@Override
	public void setByte(int parameterIndex, byte x) throws SQLException {
		logger.fine("PreparedStatement#setByte(int, byte) ");
		setObject(parameterIndex, x);
	}

	@Override
	public void setBytes(int parameterIndex, byte[] x) throws SQLException {
		logger.warning("PreparedStatement#setBytes(int, byte[]) Not implemented yet");
	}

	@Override
	public void setCharacterStream(int parameterIndex, java.io.Reader reader) throws SQLException {
		logger.warning("PreparedStatement#setCharacterStream(int, java.io.Reader): Wrong type");
		// Reader values are refused with wrongParameterType rather than stored.
		throw new SQLException(wrongParameterType);
	}

	@Override
	public void setCharacterStream(int parameterIndex, java.io.Reader reader, int length) throws SQLException {
		logger.fine("PreparedStatement#setCharacterStream(int, java.io.Reader, int): Wrong type");
		
	}

	@Override
	public void setCharacterStream(int parameterIndex, java.io.Reader reader, long length) throws SQLException {
		logger.warning("PreparedStatement#setCharacterStream(int, java.io.Reader, long): Wrong type");
		throw new SQLException(wrongParameterType);
	}

	@Override
	public void setClob(int parameterIndex, java.sql.Clob x) throws SQLException {
		logger.warning("PreparedStatement#setClob(int, java.sql.Clob): Wrong type");
		throw new SQLException(wrongParameterType);
	}

	@Override
	public void setClob(int parameterIndex, java.io.Reader reader) throws SQLException {
		logger.warning("PreparedStatement#setClob(int, java.io.Reader): Wrong type");
		throw new SQLException(wrongParameterType);

	}

	@Override
	public void setClob(int parameterIndex, java.io.Reader reader, long length) throws SQLException {
		logger.warning("PreparedStatement#setClob(int, java.io.Reader, long) :Wrong type ");
		throw new SQLException(wrongParameterType);
	}

	@Override
	public void setDate(int parameterIndex, java.sql.Date x) throws SQLException {
		logger.finest("PreparedStatement#setDate(int, java.sql.Date)");
		// Dates are bound through setTimestamp as a Timestamp with the same millisecond value.
		setTimestamp(parameterIndex, new Timestamp(x.getTime()));
	}

	@Override
	public void setDate(int parameterIndex, java.sql.Date x, java.util.Calendar cal) throws SQLException {
		logger.fine("PreparedStatement#setDate(int, java.sql.Date, java.util.Calendar) ignores Calendar");
		// The Calendar is dropped and the date is bound as in the two-argument form.
		setDate(parameterIndex, x);
	}

	@Override
	public void setDouble(int parameterIndex, double x) throws SQLException {
		logger.finest("PreparedStatement#setDouble(int, double)");
		setObject(parameterIndex, x);
	}

	@Override
	public void setFloat(int parameterIndex, float x) throws SQLException {
		logger.finest("PreparedStatement#setFloat(int, float)");
		setObject(parameterIndex, x);
	}

	@Override
	public void setInt(int parameterIndex, int x) throws SQLException {
		logger.finest("PreparedStatement#setInt(int, int) ");
		setObject(parameterIndex, x);
	}

	@Override
	public void setLong(int parameterIndex, long x) throws SQLException {
		logger.finest("PreparedStatement#setLong(int, long)");
		setObject(parameterIndex, x);
	}

	@Override
	public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {
		logger.fine("PreparedStatement#setNCharacterStream(int, java.io.Reader) Not implemented yet");
	}

	@Override
	public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {
		logger.fine("PreparedStatement#setNCharacterStream(int, java.io.Reader, long) Not implemented yet");
	}

	@Override
	public void setNClob(int parameterIndex, NClob value) throws SQLException {
		logger.fine("PreparedStatement#setNClob(int, java.sql.NClob) Not implemented yet");
	}

	@Override
	public void setNClob(int parameterIndex, Reader reader) throws SQLException {
		logger.fine("PreparedStatement#setNClob(int, java.io.Reader) Not implemented yet");
	}

	@Override
	public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
		logger.fine("PreparedStatement#setNClob(int, java.io.Reader, long) Not implemented yet");
	}

	@Override
	public void setNString(int parameterIndex, String value) throws SQLException {
		logger.fine("PreparedStatement#setNString(int, java.lang.String) Not implemented yet");
	}

	@Override
	public void setNull(int parameterIndex, int sqlType) throws SQLException {
		logger.fine("PreparedStatement#setNull(int, int) Not implemented yet");
	}

	@Override
	public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
		logger.fine("PreparedStatement#setNull(int, int, java.lang.String) Not implemented yet");
	}

	@Override
	public void setObject(int index, Object x) throws SQLException {
		logger.finest("PreparedStatement#setObject(int, java.lang.Object) ");
		// JDBC indices start at 1; 0 or a negative index is logged as severe and refused before
		// paramsVector is touched.
		if (index <= 0) {
			logger.severe(wrongParameterIndex);
			throw new SQLException(wrongParameterIndex);
		}
		// Primitives from setInt, setLong, setDouble and the other typed setters arrive here as
		// their wrapper objects.
		paramsVector.addObject(index, x);
		// The summary string is built only when the logger's own level is exactly FINEST.
		if (logger.getLevel().intValue() == Level.FINEST.intValue()) {
			logger.finest("PreparedStatement has " + paramsVector.getCurrent().length + " elements in current paramters now, and " + paramsVector.getRows() + " parameter sets with " + paramsVector.getCols() + " parameters");
		}
	}

	@Override
	public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
		logger.fine("PreparedStatement#setObject(int, java.lang.Object, int SQLType) ignoring SQLType");
		// The target SQL type is ignored and the value is bound as is.
		setObject(parameterIndex, x);
	}

	@Override
	public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
		logger.info("PreparedStatement#setObject(int, java.lang.Object, int, int) Not implemented yet: fallback ");
		// Type and scale or length are both ignored, as in the two-argument form.
		setObject(parameterIndex, x);
	}

	@Override
	public void setRef(int parameterIndex, java.sql.Ref x) throws SQLException {
		logger.warning("PreparedStatement#setRef(int, java.sql.Ref) Not implemented yet");
	}

	@Override
	public void setRowId(int parameterIndex, java.sql.RowId x) throws SQLException {
		logger.warning("PreparedStatement#setRowId(int, java.sql.RowId) Not implemented yet");
	}

	@Override
	public void setSQLXML(int parameterIndex, java.sql.SQLXML xmlObject) throws SQLException {
		logger.warning("PreparedStatement#setSQLXML(int, java.sql.SQLXML) Not implemented yet");
	}

	@Override
	public void setShort(int parameterIndex, short x) throws SQLException {
		logger.fine("PreparedStatement#setShort(int, short) ");
		setObject(parameterIndex, x);
	}

	@Override
	public void setString(int parameterIndex, String x) throws SQLException {
		logger.fine("PreparedStatement#setString(int, java.lang.String) ");
		setObject(parameterIndex, x);
	}

	@Override
	public void setTime(int parameterIndex, Time x) throws SQLException {
		logger.fine("PreparedStatement#setTime(int, java.sql.Time) ");
		// Time is bound as its string form, for example 13:05:00, while the Calendar overload
		// binds the Time object itself.
		setObject(parameterIndex, x.toString());
	}

	@Override
	public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
		logger.fine("PreparedStatement#setTime(int, java.sql.Time, java.util.Calendar) (Ignoring Calendar)");
		setObject(parameterIndex, x);
	}

	@Override
	public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
		logger.fine("PreparedStatement#setTimestamp(int, java.sql.Timestamp) ");
		setObject(parameterIndex, x);
	}

	@Override
	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
		logger.fine("PreparedStatement#setTimestamp(int, java.sql.Timestamp, java.util.Calendar) Ignoring Calendar");
		setObject(parameterIndex, x);
	}

	@Override
	public void setURL(int parameterIndex, URL x) throws SQLException {
		logger.warning("PreparedStatement#setURL(int, java.net.URL) Not implemented yet");
	}

	@Override
	public void setUnicodeStream(int parameterIndex, java.io.InputStream x, int length) throws SQLException {
		logger.fine("PreparedStatement#setUnicodeStream(int, java.io.InputStream, int) Not implemented yet");
	}
}
