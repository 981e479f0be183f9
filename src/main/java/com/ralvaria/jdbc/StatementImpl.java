/*
 * Implements a JDBC Statement on top of an RDSA Command taken from the owning connection.
 * executeQuery and executeUpdate run the SQL at once, while execute(String) only saves the text
 * and marks a result as pending. That pending query then runs on the first getResultSet or
 * getUpdateCount call, which one depending on whether the text starts with "SELECT ". The batch
 * methods swap the command for a CommandBatch, destroying a plain command first. A statement keeps
 * at most one open result set, which is closed before the next query and on close().
 */
package com.ralvaria.jdbc;

import com.ralvaria.rdsa.Command;
import com.ralvaria.rdsa.CommandBatch;
import com.ralvaria.rdsa.DataReader;
import com.ralvaria.rdsa.RdsaException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.logging.Logger;

class StatementImpl implements Statement {

    protected Logger logger;

    int type;
    int concur;
    int curcommit;
    int maxRows;
    /**
     * Set to 10 by the private constructor; setFetchSize never stores a value below 10.
     */
    int fetchSize;
    /**
     * execute(String) sets this to false. getUpdateCount, getMoreResults and a plain executeQuery
     * set it back to true, so a deferred result runs at most once.
     */
    boolean noMoreResults;
    /**
     * The single open result set, kept so closeResultSet can close it before the next query or on
     * close().
     */
    ResultSet openResultSet;
    String cursorName = null;
    /**
     * Query text saved by execute(String) for the deferred run in getResultSet or getUpdateCount.
     */
    String preparedStmt;
    private ConnectionImpl myConnection;

    /**
     * Holds a plain Command from create(), or a CommandBatch after any batch method; close() sets
     * it to null.
     */
    Command rdsaCommand;

    /**
     * Used only by create(); sets maxRows to 0 and fetchSize to 10 and takes the logger from the
     * connection.
     */
    private StatementImpl(final ConnectionImpl con, final int type, final int concur, final int curcommit) {

        this.myConnection = con;
        this.type = type;
        this.concur = concur;
        this.curcommit = curcommit;
        maxRows = 0;
        fetchSize = 10;
        noMoreResults = true;
        this.logger = con.getLogger();
    }

    /**
     * Returns null instead of throwing when the statement or its command cannot be built, so
     * callers must check the result.
     */
    static Statement create(ConnectionImpl con, int type, int concur, int curcommit) {
        StatementImpl me = null;
        try {
            me = new StatementImpl(con, type, concur, curcommit);
            me.rdsaCommand = con.connection.createCommand();
            return me;
        } catch (Exception e) {
            // If the constructor itself failed, me is still null and nothing is logged.
            if (me != null && me.logger != null)
                me.logger.severe(e.getMessage());
            return null;
        }
    }

    /**
     * Leaves rdsaCommand null and fetchSize and maxRows at 0, with forward-only, read-only
     * defaults; getCommandBatch creates a command on demand when it is still null.
     */
    StatementImpl(ConnectionImpl con) {
        this.myConnection = con;
        this.type = ResultSet.TYPE_FORWARD_ONLY;
        this.concur = ResultSet.CONCUR_READ_ONLY;
        noMoreResults = true;
        this.logger = con.getLogger();
    }

    void closeResultSet() {
        // note: a Statement can have ONLY ONE resultSet open!
        if (openResultSet != null) {
            try {
                // A failure while closing is logged at finest level and swallowed, and the
                // reference is cleared either way.
                this.openResultSet.close();
            } catch (SQLException e) {
                this.logger.finest(e.getMessage());
            }
        }
        openResultSet = null;
    }

    public void cancel() throws SQLException {
        this.logger.fine("Statement#cancel() ");

        if (this.rdsaCommand != null) {
            this.rdsaCommand.cancel();
        }
    }

    /**
     * Returns the existing batch as is. A null command is replaced by a new CommandBatch, and a
     * plain command is destroyed and replaced. Settings applied to the old command through
     * setQueryTimeout or setFetchSize are not copied to the new one.
     */
    private CommandBatch getCommandBatch() throws SQLException {
        try {
            if (this.rdsaCommand == null) {
                this.rdsaCommand = this.myConnection.connection.createCommandBatch();
            }
            if (!(this.rdsaCommand instanceof CommandBatch)) {
                this.rdsaCommand.destroy();
                this.rdsaCommand = this.myConnection.connection.createCommandBatch();
            }
            return (CommandBatch) this.rdsaCommand;
        } catch (RdsaException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    public void clearBatch() throws SQLException {
        getCommandBatch().clear();
    }

    // Add the given query to the current list of batched commands.
    // The driver might or might not support batch of prepared statements

    public void addBatch(final String query) throws SQLException {
        // Rejected for PreparedStatementImpl, which builds its batch from parameter sets instead.
        if (this instanceof PreparedStatementImpl) {
            throw new SQLException("PreparedStatement.AddBatch() does support multiple parameter sets, but just one query");
        }
        getCommandBatch().addCommand(query);
    }

    // Runs the previously created batch of commands. A driver might or might
    // not support batch of prepared statements! Our driver doesn't
    //
    // @returns An array of update counts.

    public int[] executeBatch() throws SQLException {
        // 1) Check if it makes sense to call this method
        if (!(this.rdsaCommand instanceof CommandBatch)) {
            // instanceof is false for null as well, so a statement with no prior addBatch or
            // clearBatch fails here.
            this.logger.severe("Statement#executeBatch() -- BatchUpdate requires AddBatch()");
            throw new SQLException("executeBatch requires AddBatch() first");
        }

        // Reached only when rdsaCommand already is a CommandBatch, so getCommandBatch returns it
        // unchanged; the update counts come straight from the batch.
        try {
            return getCommandBatch().executeBatch();
        } catch (RdsaException x) {
            throw new SQLException(x.getMessage(), x);
        }
    }

    /**
     * {@inheritDoc}
     */
    public long[] executeLargeBatch() throws SQLException {
        // Every large JDBC 4.2 variant throws except getLargeMaxRows, which widens maxRows.
        throw new SQLFeatureNotSupportedException("executeLargeBatch() JDBC4.2 methods not supported");
    }

    /**
     * {@inheritDoc}
     */
    public long executeLargeUpdate(String query) throws SQLException {
        throw new SQLFeatureNotSupportedException("executeLargeUpdate(String, int) JDBC4.2 methods not supported");
    }

    /**
     * {@inheritDoc}
     */
    public long executeLargeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
        throw new SQLFeatureNotSupportedException("executeLargeUpdate(String, int) JDBC4.2 methods not supported");
    }

    /**
     * {@inheritDoc}
     */
    public long executeLargeUpdate(String sql, int[] columnIndexes) throws SQLException {
        throw new SQLFeatureNotSupportedException("executeLargeUpdate(String, int[]) JDBC4.2 methods not supported");
    }

    /**
     * {@inheritDoc}
     */
    public long executeLargeUpdate(String sql, String[] columnIndexes) throws SQLException {
        throw new SQLFeatureNotSupportedException("executeLargeUpdate(String, String[]) JDBC4.2 methods not supported");
    }

    public void clearWarnings() throws SQLException {
    }

    /**
     * Closes the open result too. A second call does nothing because the command is nulled.
     * Afterwards, methods that use rdsaCommand fail.
     */
    public void close() throws SQLException {
        // The result set is closed before the command it was read from is destroyed.
        closeResultSet();
        if (this.rdsaCommand != null) {
            this.rdsaCommand.destroy();
            this.rdsaCommand = null;
        }
    }

    public boolean execute(final String query) throws SQLException {
        // Nothing runs here. The return value tells the caller whether to fetch the result with
        // getResultSet (true) or with getUpdateCount (false).
        this.logger.finer("Setting the PreparedStatement");
        this.preparedStmt = query;
        this.noMoreResults = false;
        return this.isSelectQuery();
    }

    protected boolean isSelectQuery() {
        if (this.preparedStmt == null) {
            return false;
        }
        // Needs at least 8 characters and a first seven of "SELECT " in any case. "select *" gives
        // true, while "SELECT\n*" and " SELECT *" give false, because the seventh character must
        // be a space and leading whitespace is not skipped.
        if (this.preparedStmt.length() < 8) {
            return false;
        }
        if (this.preparedStmt.substring(0, 7).equalsIgnoreCase("SELECT ")) {
            return true;
        }
        return false;
    }

    public boolean execute(final String sql, final int autoGeneratedKeys) throws SQLException {
        this.logger.info("Statement#execute(java.lang.String, int)");
        // Only NO_GENERATED_KEYS is accepted and treated as a plain execute; any other flag
        // throws.
        if (autoGeneratedKeys == Statement.NO_GENERATED_KEYS) {
            return execute(sql);
        }
        throw new SQLFeatureNotSupportedException();
    }

    public boolean execute(final String sql, final int[] columnIndexes) throws SQLException {
        throw new SQLFeatureNotSupportedException("Statement#execute(java.lang.String, int[]) -- not supported");
    }

    public boolean execute(final String query, final String[] colNames) throws SQLException {
        throw new SQLFeatureNotSupportedException("Statement#execute(java.lang.String, java.lang.String[]) -- not supported");
    }

    public ResultSet executeQuery(final String query) throws SQLException {
        DataReader rd;

        try {
            // Closes the previous result set first, because the same command is reused for the new
            // query.
            closeResultSet();
            // The text is set on the shared command before either branch, so the prepared path
            // also works on this query.
            this.rdsaCommand.setCommandText(query);
            this.logger.finest("executeQuery(" + query + ")");

            // This statement might be from a derived class (i.e. OSI PreparedStatement)
            // therefore, we check for the type ...
            if (this instanceof PreparedStatementImpl) {
                this.logger.finest(".. with parameters");
                return ((PreparedStatementImpl) this).executeQuery();
            } else {
                rd = this.rdsaCommand.executeReader();
                // Marks the pending result as used, so a later getResultSet returns null instead
                // of running the query again.
                this.noMoreResults = true;
                // Kept so that the next query or close() closes it.
                return openResultSet = new ResultSetImpl(this, rd);
            }
        } catch (final Exception e) {
            // Every failure, including an unexpected runtime exception, is rethrown as
            // SQLException with the original cause attached.
            throw new SQLException(e.getMessage(), e);
        }
    }

    public int executeUpdate(final String query) throws SQLException {
        // note: SQL update return a number of rows being updated.

        this.noMoreResults = true; // no more results anyways for updates... ;-)
        // noMoreResults is already true above, so even a null query rejected below clears any
        // result pending from execute.
        int nUpdates = 0;

        if (query == null)
            throw new SQLException("Invalid (null) query ! ");

        try {
            this.rdsaCommand.setCommandText(query);
            nUpdates = this.rdsaCommand.executeNonQuery();
        } catch (Exception e) {
            // Only the message is carried over here; unlike executeQuery, the cause is not
            // attached.
            throw new SQLException(e.getMessage());
        }
        return nUpdates;
    }

    // JDBC3: Insert modes are currently not supported
    public int executeUpdate(final String sql, final int autoGeneratedKeys) throws SQLException {
        throw new SQLFeatureNotSupportedException("Statement#executeUpdate(java.lang.String, int) -- not implemented yet");
    }

    public int executeUpdate(final String sql, final int[] columnIndexes) throws SQLException {
        throw new SQLFeatureNotSupportedException("Statement#executeUpdate(java.lang.String, int[]) -- not implemented yet");
    }

    public int executeUpdate(final String sql, final String[] columnNames) throws SQLException {
        throw new SQLFeatureNotSupportedException("Statement#executeUpdate(java.lang.String, java.lang.String[]) -- not implemented yet");
    }

    public Connection getConnection() throws SQLException {
        // returns the "parent" connection of this statement.
        return this.myConnection;
    }

    public int getFetchDirection() throws SQLException {
        this.logger.finest("Statement#getFetchDirection() -- FORWARD is the only implemented value");
        // note: this method is only a HINT, even if you wanted to BACKWARD... :-(
        return ResultSet.FETCH_FORWARD; // the other values : BACKWARD, REVERSE does NOT count...
    }

    public int getFetchSize() throws SQLException {
        return this.fetchSize;
    }

    /**
     * JDBC3 provides interfaces to get new keys directly.
     * The chosen implementation does not support that directly
     */
    public ResultSet getGeneratedKeys() throws SQLException {
        throw new SQLFeatureNotSupportedException("Statement#getGeneratedKeys() -- not implemented yet");
    }

    /**
     * {@inheritDoc}
     */
    public long getLargeMaxRows() throws SQLException {
        return this.maxRows;
    }

    /**
     * {@inheritDoc}
     */
    public long getLargeUpdateCount() throws SQLException {
        throw new SQLFeatureNotSupportedException("getLargeUpdateCount() JDBC4.2 methods not supported");
    }

    public int getMaxFieldSize() throws SQLException {
        this.logger.severe("Statement#getMaxFieldSize() -- not implemented yet");
        return 0;
    }

    public int getMaxRows() throws SQLException {
        return this.maxRows;
    }

    /**
     * A call after execute() moves past the pending result without running it. After that,
     * getResultSet() returns null and getUpdateCount() returns -1 without running the stored
     * query.
     */
    public boolean getMoreResults() throws SQLException {
        // this method always returns "false" (and never closes previous "OpenResults" ...),
        // as there is never a result after the first one
        if (!this.noMoreResults) {
            this.logger.finest("Statement#getMoreResults() -- getResultSet() is pending ");
            this.noMoreResults = true;
            return false;
        } else {
            this.logger.finest("Statement#getMoreResults() -- we never return more than one result");
            return false;
        }
    }

    public boolean getMoreResults(int current) throws SQLException {

        // The current argument is ignored, and no open result set is closed.
        this.logger.info("Statement#getMoreResults(int) -- arg not really considered ");
        return getMoreResults();
    }

    public int getQueryTimeout() throws SQLException {
        try {
            // The timeout is read from the command, so it reflects whatever setQueryTimeout last
            // passed to it.
            return this.rdsaCommand.getCommandTimeout();
        } catch (RdsaException x) {
            throw new SQLException(x.getMessage(), x);
        }
    }

    public ResultSet getResultSet() throws SQLException {

        if (this.preparedStmt == null) {
            throw new SQLException("Invalid State: call execute(query) first! ");

        }
        // Example: after execute("SELECT a FROM t"), the first call runs the query through
        // executeQuery, which sets noMoreResults to true, so a second call returns null. After a
        // non-SELECT execute, it always returns null.
        if (this.noMoreResults == false && isSelectQuery()) {
            return executeQuery(this.preparedStmt);
        } else {
            return null;
        }
    }

    public int getResultSetConcurrency() throws SQLException {
        this.logger.info("Statement#getResultSetConcurrency() -- not implemented yet");
        return 0;
    }

    public int getResultSetHoldability() throws SQLException {

        this.logger.info("Statement#getResultSetHoldability() -- not implemented yet");

        return 0;
    }

    public int getResultSetType() throws SQLException {

        this.logger.info("Statement#getResultSetType() -- not implemented yet");

        return 0;
    }

    public int getUpdateCount() throws SQLException {
        // -1 is the JDBC value for no update count. It is returned for SELECT text, after the
        // pending result is used, and before any execute.
        int nUpdates = -1;

        // Example: after execute("UPDATE t SET a=1"), the first call runs executeUpdate and
        // returns its count, and since that sets noMoreResults to true, a second call returns -1.
        if (!isSelectQuery() && !this.noMoreResults) {
            // Reached only after execute(null), which leaves the text null but still marks a
            // result as pending.
            if (this.preparedStmt == null)
                throw new SQLException("Invalid State: call execute(query) first! ");
            // note: this is just a hack. getUpdateCount() is just called after
            // execute(query)...
            nUpdates = executeUpdate(this.preparedStmt);
        }

        return (nUpdates);
    }

    public SQLWarning getWarnings() throws SQLException {
        this.logger.finest("Statement#getWarnings() -- no warnings in PI JDBC");
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isClosed() throws SQLException {
        this.logger.info("Statement#isClosed() -- not implemented yet");
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isPoolable() throws SQLException {
        this.logger.finest("Statement#isPoolable() -- not supported in PI JDBC");
        return false;
    }

    public void setCursorName(final String name) throws SQLException {
        this.logger.warning("Statement#setCursorName(java.lang.String) -- not really supported in PI JDBC");
        this.cursorName = name;
    }

    public void setEscapeProcessing(final boolean enable) throws SQLException {
        // escapes like {fn getdate()} or {escape '_'} are not processed
        this.logger.info("Statement#setEscapeProcessing(boolean) -- not implemented yet");
    }

    public void setFetchDirection(final int direction) throws SQLException {

        this.logger.finest("StatementImpl.setFetchsize() -- dummy");
        // dummy

        if (direction == ResultSet.FETCH_REVERSE) {
            this.logger.severe("Statement#setFetchDirection(REVERSE) -- not implemented");
        } else if (direction == ResultSet.FETCH_UNKNOWN || direction == ResultSet.FETCH_FORWARD) {
            this.logger.finest(direction + " Value ignored");
        }
    }

    public void setFetchSize(final int size) throws SQLException {
        // Values below 10 keep the previous size and only log a warning; accepted values are
        // stored and passed on to the command.
        if (size >= 10) {
            this.fetchSize = size;
            this.rdsaCommand.setFetchSize(size);

        } else {
            this.logger.warning("Minimum fetchSize is 10, FetchSize was set to minimum instead of " + size);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void setLargeMaxRows(long max) throws SQLException {
        throw new SQLFeatureNotSupportedException("Statement#setLargeMaxRows(long) JDBC4.2 methods not supported");
    }

    public void setMaxFieldSize(final int max) throws SQLException {
        this.logger.info("Statement#setMaxFieldSize(int) -- not implemented yet");
    }

    public void setMaxRows(final int rows) throws SQLException {

        // Zero is accepted; in JDBC it means no row limit.
        if (rows >= 0) {
            this.maxRows = rows;
        } else {
            throw new SQLException("maxRows invalid");

        }
    }

    public void setPoolable(final boolean poolable) throws SQLException {
        this.logger.info("Statement#setPoolable(boolean) -- not implemented yet");

    }

    public void setQueryTimeout(final int seconds) throws SQLException {
        this.logger.finer(String.format("Set Query Timeout to %d", seconds));

        try {
            // The timeout is passed straight to the command, and RdsaException is wrapped with its
            // cause.
            this.rdsaCommand.setCommandTimeout(seconds);
        } catch (RdsaException e) {
            throw new SQLException(e.getMessage(), e);
        }

    }

    /**
     * {@inheritDoc}
     */
    public boolean isWrapperFor(final Class<?> iface) throws SQLException {
        try {
            this.logger.info("Wrapper#isWrapperFor(java.lang.Class) -- true for java.sql.Connection ");
            // True for Statement, Object, StatementImpl and any other interface StatementImpl
            // implements, since iface only has to be a supertype of this class.
            return iface.isAssignableFrom(StatementImpl.class);
        } catch (Exception x) {
            throw new SQLException(x.getMessage(), x);
        }
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    public <T> T unwrap(final Class<T> iface) throws SQLException {
        if (isWrapperFor(iface)) {
            return (T) this;
        } else {
            throw new SQLException("Cannot unwrap to " + iface.getCanonicalName() + ". Do you mean " + super.getClass().getCanonicalName() + " instead?");
        }
    }

    /**
     * {@inheritDoc}
     */
    public void closeOnCompletion() throws SQLException {
    }

    /**
     * {@inheritDoc}
     */
    public boolean isCloseOnCompletion() throws SQLException {
        return false;
    }

}
