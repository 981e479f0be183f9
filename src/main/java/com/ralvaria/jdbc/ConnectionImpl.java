package com.ralvaria.jdbc;

import com.ralvaria.rdsa.NativeRDSA;
import com.ralvaria.rdsa.RDSAAuth;
import com.ralvaria.rdsa.RDSAChannel;
import com.ralvaria.rdsa.RdsaException;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.ClientInfoStatus;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;
import java.util.logging.Logger;

/**
 * Implementation of the Java Data Base Connectivity interface. Publicly
 * accessed only through
 * Connection connection = DriverManager.getConnection(jdbcConnectionUrl);
 */
class ConnectionImpl implements Connection {

	RDSAChannel dasConnection;
	com.ralvaria.rdsa.Connection connection;
	DriverExtension myDriver;
	DatabaseMetaDataImpl md;
	// JDBC Connection state
	private boolean openState;

	ConnectionImpl(DriverExtension d, RDSAAuth dca, String providerString) throws SQLException {
		myDriver = d;
		dasConnection = null;
		String url = "";

		String[] protocolPortArray = null;
		// Follows this instruction (JDBC 4.0 api)
		//
		// "Before accepting a connection, determine whether the driver is
		// suitable according to the connection URL and any properties that will
		// be passed to the driver. If there is a problem, a
		// java.sql.SQLException will be thrown."
		//
		if (myDriver == null) {
			throw new SQLException("DriverExtension error");
		}

		// Check if a connection order was passed as an argument, otherwise
		// use default protocol order
		protocolPortArray = myDriver.getProtocolPortArray();
		if (protocolPortArray == null) {
			if (myDriver._logger != null) {
				myDriver._logger
						.fine("No protocol order specified, using default protocols and ports");
			}
			// The default order is tried as listed: HTTPS/SOAP first, then NetTcp. Each entry is
			// the protocol name followed directly by its port text.
			protocolPortArray = new String[] {
					ProtocolPort.Pp_HttpsSoapDefault
							.getProtocolName()
							+ ProtocolPort.Pp_HttpsSoapDefault
									.getPort(),
					ProtocolPort.Pp_NetTcpDefault
							.getProtocolName()
							+ ProtocolPort.Pp_NetTcpDefault
									.getPort() };
		}

		// Pure Java (not native C++) logging information
		if (myDriver._logger != null) {
			String msg = " Trusted connection = "
					+ dca.getIsTrustedConnection()
					+ " \n "
					+ "Stateless connection = "
					+ myDriver.getStateless(); 
			myDriver._logger.finest(msg);
		}

		// Create da channel object based on the connection order
		String fullErrorMsg = "";
		// Protocols are tried in order, and the first one that creates a channel ends the loop.
		// Each failure adds its message to fullErrorMsg, so the final exception lists every
		// attempt.
		for (int i = 0; i < protocolPortArray.length; i++) {

			// Remove white spaces
			String protocolPort = protocolPortArray[i].replaceAll("\\s+", "");

			// Build connection URL
			try {
				url = this.myDriver.getDASurl(protocolPort);
				if (url.equals("")) {
					throw new Exception("Malformed url ");
				}

				// The text before the first colon is the protocol name. It is compared ignoring
				// case, so "NetTcp" and "HTTPS/SOAP" are both accepted.
				String protocolName = protocolPort.split(":")[0];
				// Validate protocol name
				if (!protocolName.equalsIgnoreCase("https/soap") && !protocolName.equalsIgnoreCase("nettcp")) {
					throw new Exception(protocolName + " is not a valid protocol name ");
				}
				dasConnection = NativeRDSA.create(url, dca, protocolName,
						myDriver.getStateless(),
						myDriver._logger);

			} catch (Exception e) {
				String error = "Connection to " + url + " failed. Error: "
						+ e.getMessage() + "\n";
				fullErrorMsg += error;
				if (myDriver._logger != null) {
					myDriver._logger.warning(error);
				}
				// A channel left over from a failed attempt is closed. Resetting it to null keeps
				// the check after the loop meaning "no protocol succeeded".
				if (dasConnection != null) {
					dasConnection.close();
				}//try next protocol
				dasConnection = null;
				continue;
			}
			// Reached only when no exception was thrown, so dasConnection holds a working channel.
			break;// Connection is valid
		}
		// Check connection
		if (dasConnection == null) {
			throw new SQLException(fullErrorMsg
					+ "\nCould not connect using none of the specified protocols.");
		}
		// url still holds the last URL tried, which is the one that succeeded.
		if (myDriver._logger != null) {
			myDriver._logger.finest("Successfully connected to " + url);
		}
		// The provider string is logged only after "Application Identity" has been removed from
		// it, and only when a logger exists.
		String connectionInfo = "";
		if (myDriver._logger != null) {
			connectionInfo = " to the data source using \"" 
					+ myDriver.removeSensitiveInfo(providerString, "Application Identity", true) 
					+ "\"";			
		}
		try {
			connection = dasConnection.createConnection(providerString, myDriver.numProviderType());		
			// openState becomes true only after the data-source connection is created. A
			// constructor that throws never yields an open ConnectionImpl.
			openState = true;
			if (myDriver._logger != null) {
				myDriver._logger.finest("Successfully connected"
						+ connectionInfo);
			}

		} catch (Exception ex) {
			if (myDriver._logger != null) {
				myDriver._logger.severe("Cannot connect" + connectionInfo);
				myDriver._logger.severe(ex.toString());
			}
			// The channel opened above is of no use without a data-source connection.
			dasConnection.close();
			// The original exception is kept as the cause, so the native error detail stays
			// available to the caller.
			throw new SQLException(ex.getMessage(), ex);
		}

	}

	/**
	 * Never null: DriverExtension makes a logger for every connection, at level OFF when no
	 * LogLevel is given.
	 */
	public Logger getLogger() {
		return this.myDriver._logger;
	}

	/**
	 * Clears all the warnings reported on this Connection object. 
	 * After a call to this method, the method getWarnings returns null until 
	 * a new warning is reported for this Connection object. 
	 */
	@Override
	public void clearWarnings() throws SQLException {
		/*
		 * CHECKED: JDBC 4.0 specs do not mandate an implementation
		 */
	}

	/**
	 * Immediately releases this Connection object's database and JDBC resources
	 * instead of waiting for them to be automatically released. Calling any
	 * method of Connection after the connection has been closed is an error;
	 * only the close method may be safely called.
	 * 
	 * @throws SQLException
	 *             if the connection could not be closed properly.
	 */
	@Override
	public void close() throws SQLException {
		try {
			// The data-source connection is closed before the channel it was created on.
			if (connection != null)
				connection.close();
			if (dasConnection != null)
				dasConnection.close();
			// openState is cleared only if both closes succeed. If either one throws, isClosed()
			// keeps returning false.
			openState = false;
			// Each connection has a DriverExtension, and so a logger, of its own, and only that
			// logger's handlers are closed.
			myDriver.closeLogging();
		} catch (Exception e) {
			throw new SQLException(e.getMessage());
		}
	}

	/**
	 * Makes all changes made since the previous commit/rollback permanent and
	 * releases any database locks currently held by this Connection object.
	 * This method should be used only when auto-commit mode has been disabled.
	 * 
	 * @see setAutoCommit
	 */
	@Override
	public void commit() throws SQLException {
		/*
		 * CHECKED: JDBC 4.0 specs do not mandate an implementation
		 */
	}

	/**
	 * Factory method for creating Array objects.
	 * Note: When createArrayOf is used to create an array object that maps to a
	 * primitive data type, then it is implementation-defined whether the Array
	 * object is an array of that primitive data type or an array of Object.
	 * Note: The JDBC driver is responsible for mapping the elements
	 * to the data type in the data source.
	 */
	@Override
	public Array createArrayOf(String typeName, Object[] elements)
			throws SQLException {
		/*
		 * NOT IMPLEMENTED
		 */
		return null;
	}

	/**
	 * Constructs a Blob object.
	 */
	@Override
	public Blob createBlob() throws SQLException {
		throw new SQLException("createBlob() " + Driver.FUNCTION_NA);
	}

	/**
	 * Constructs a Clob object.
	 */
	@Override
	public Clob createClob() throws SQLException {
		throw new SQLException("createClob() " + Driver.FUNCTION_NA);
	}

	/**
	 * Constructs an NClob object.
	 */
	@Override
	public NClob createNClob() throws SQLException {
		throw new SQLException("createNClob() " + Driver.FUNCTION_NA);
	}

	/**
	 * Constructs a SQLXML object.
	 */
	@Override
	public SQLXML createSQLXML() throws SQLException {
		throw new SQLException("createSQLXML() " + Driver.FUNCTION_NA);
	}

	/**
	 * Creates a Statement object for sending SQL statements to the database.
	 * SQL statements without parameters are normally executed using Statement
	 * objects. If the same SQL statement is executed many times, it may be more
	 * efficient to use a PreparedStatement object.
	 * 
	 * Result sets created using the returned Statement will have forward-only
	 * type, and read-only concurrency, by default.
	 */
	@Override
	public Statement createStatement() throws SQLException {
		// The holdability comes from the metadata object, which this call creates on first use.
		return createStatement(ResultSet.TYPE_FORWARD_ONLY,
				ResultSet.CONCUR_READ_ONLY,getMetaData().getResultSetHoldability()); 
	}

	/**
	 * Creates a Statement object that will generate ResultSet objects with the
	 * given type and concurrency. This method is the same as the
	 * createStatement method above, but it allows the default result set type
	 * and concurrency to be overridden.
	 */
	@Override
	public Statement createStatement(int type, int concur) throws SQLException {
		return createStatement(type, concur,getMetaData().getResultSetHoldability());
	}

	/**
	 * Creates a Statement object that will generate ResultSet objects with the
	 * given type, concurrency, and holdability. This method is the same as the
	 * createStatement method above, but it allows the default result set type,
	 * concurrency, and holdability to be overridden.
	 */
	@Override
	public Statement createStatement(int type, int concur, int curcommit)
			throws SQLException {
		// A type other than TYPE_FORWARD_ONLY only produces a warning. The requested type is still
		// passed on.
		if (type != ResultSet.TYPE_FORWARD_ONLY) {
			myDriver._logger
					.warning("ResultSet.TYPE_FORWARD_ONLY is required, currently");
		}
		if (concur==ResultSet.CONCUR_UPDATABLE){
			// Only a warning is logged; the statement is still created
			myDriver._logger.warning("ResultSet.CONCUR_UPDATABLE is not supported");
		}
		
		// A null result is taken to mean the connection is closed.
		Statement s = StatementImpl.create(this, type, concur, curcommit);
		if (s != null) {
			return s;
		}
		throw new SQLException("Cannot Create Statement for Closed Connection");

	}

	/**
	 * Factory method for creating Struct objects.
	 */
	@Override
	public Struct createStruct(String typeName, Object[] attributes)
			throws SQLException {
		throw new SQLException("createStruct() " + Driver.FUNCTION_NA);
	}

	/**
	 * Retrieves the current auto-commit mode for this Connection object.
	 * 
	 * @return true always
	 * @throws SQLException
	 */
	@Override
	public boolean getAutoCommit() throws SQLException {
		return true;
	}

	/**
	 * Retrieves the name of this Connection object's current catalog.
	 * JDBC driver is responsible for interpreting Catalog Name
	 * 
	 * @exception SQLException
	 *                if a databaase access error occurs
	 * @return the current catalog name or null if there is none
	 */
	@Override
	public String getCatalog() throws SQLException {
		try {
			// The catalog reported is whatever the data-source connection currently holds. Any
			// failure is rethrown as SQLException without a cause.
			String cat = this.connection.getCatalog();
			getLogger().finest("default Catalog is " + cat);

			return cat;
		} catch (Exception x) {
			throw new SQLException(x.getMessage());
		}
	}

	/**
	 * Returns a list containing the name and current value of each client info
	 * property supported by the driver. The value of a property may be null if
	 * the property has not been set and does not have a default value.
	 * 
	 * @retun A Properties object that contains the name and current value of
	 *        each of the client info properties supported by the driver.
	 */
	@Override
	public Properties getClientInfo() throws SQLException {
		try {
			// A new, empty Properties object is returned on every call, so getClientInfo(key)
			// always returns null.
			return new Properties();
		} catch (Exception e) {
			throw new SQLException(e.getMessage());
		}

	}

	@Override
	public String getClientInfo(String key) throws SQLException {
		Properties pList = getClientInfo();
		return pList.getProperty(key);
	}

	/**
	 * Retrieves the current holdability of ResultSet objects created using this
	 * Connection object.
	 */
	@Override
	public int getHoldability() throws SQLException {
		// The holdability that createStatement gives its statements.
		return getMetaData().getResultSetHoldability();
				
	}

	/**
	 * Retrieves a DatabaseMetaData object that contains metadata about the
	 * database to which this Connection object represents a connection. The
	 * metadata includes information about the database's tables, its supported
	 * SQL grammar, its stored procedures, the capabilities of this connection,
	 * and so on.
	 */
	@Override
	public DatabaseMetaData getMetaData() throws SQLException {
		// The metadata object is created lazily once and then shared by every later call on this
		// connection.
		if (md == null) {
			md = new DatabaseMetaDataImpl(this);
		}
		return md;
	}

	@Override
	public int getTransactionIsolation() throws SQLException {
		return  Connection.TRANSACTION_NONE;
	}

	@Override
	public Map<String, Class<?>> getTypeMap() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	@Override
	public SQLWarning getWarnings() throws SQLException {
		/*
		 * CHECKED: JDBC 4.0 specs do not mandate an implementation that track Connection warnings outside
		 * Statement,  PreparedStatement or ResutKSet
		 */
		return null;
	}

	@Override
	public boolean isClosed()  {
		// False from construction until close() succeeds.
		return !openState;
	}

	/**
	 * Always reports the connection as read-only.
	 */
	@Override
	public boolean isReadOnly() throws SQLException {
		return true;
	}

	/**
	 * The timeout value is ignored; a connection is valid while it is open.
	 */
	@Override
	public boolean isValid(int timeout) throws SQLException {
		// No server round-trip is made, so a dropped channel still reports valid until close().
		return !isClosed();
	}

	/**
	 * Does not translate the SQL grammar; simply returns the given string.
	 * 
	 * @return the same string as input, for now
	 */
	@Override
	public String nativeSQL(String sql) throws SQLException {
		return sql;
	}

	/**
	 * Not implemented
	 * 
	 * @param sql
	 * @return null
	 */
	@Override
	public CallableStatement prepareCall(String sql) throws SQLException {
		/*
		 * CHECKED: PI SQL DAS doesn't do functions with no return type
		 */
		return null;
	}

	@Override
	public CallableStatement prepareCall(String sql, int resultSetType,
			int resultSetConcurrency) throws SQLException {
		/*
		 * CHECKED: PI SQL DAS doesn't do stored procedures
		 */
		return null;
	}

	@Override
	public CallableStatement prepareCall(String sql, int resultSetType,
			int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {
		/*
		 * CHECKED: PI SQL DAS doesn't do stored procedures
		 */
		return null;
	}

	@Override
	public PreparedStatement prepareStatement(String query) throws SQLException {

		// Only the single-argument form creates a statement. The other prepareStatement overloads
		// return null.
		return PreparedStatementImpl.create(this, query);
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys)
			throws SQLException {
		/*
		 * CHECKED: PI SQL DAS doesn't do stored procedures
		 */
		return null;
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int[] columnIndexes)
			throws SQLException {
		/*
		 * CHECKED: PI SQL DAS doesn't do stored procedures
		 */
		return null;
	}

	@Override
	public PreparedStatement prepareStatement(String sql, String[] columnNames)
			throws SQLException {
		/*
		 * CHECKED: PI SQL DAS doesn't do stored procedures
		 */
		return null;
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int resultSetType,
			int resultSetConcurrency) throws SQLException {
		/*
		 * CHECKED: PI SQL DAS doesn't do stored procedures
		 */
		return null;
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int resultSetType,
			int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {
		/*
		 * CHECKED: PI SQL DAS doesn't do stored procedures
		 */
		return null;
	}

	@Override
	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
		throw new SQLException("releaseSavepoint(arg) " + Driver.FUNCTION_NA);

	}

	/**
	 * Transactions are not supported; always throws.
	 * 
	 * @throws SQLException
	 */
	@Override
	public void rollback() throws SQLException {
		throw new SQLException("rollback() " + Driver.FUNCTION_NA);
	}

	@Override
	public void rollback(Savepoint savepoint) throws SQLException {
		throw new SQLException("rollback(arg) " + Driver.FUNCTION_NA);
	}

	/**
	 * Transactions are not supported; disabling auto-commit only logs an
	 * error and changes nothing.
	 */
	@Override
	public void setAutoCommit(boolean autoCommit) throws SQLException {
		// Auto-commit stays on whatever the argument is. false is only logged, and getAutoCommit()
		// keeps returning true.
		if (!autoCommit){
			this.getLogger().severe(
					"setAutoCommit(false) is not supported by PI SQL DAS");
		}

	}

	/**
	 * Sets the given catalog name in order to select a subspace of this Connection
	 * object's data space for its subsequent queries.
	 * JDBC driver is responsible for interpreting Catalog Name
	 * @param cat - the catalog name (Server in RDSA)
	 * @throws SQLException if a database access error occurs
	 */
	@Override
	public void setCatalog(String cat) throws SQLException {
		// When the new catalog is rejected, the connection is reset to its default catalog. The
		// method still throws, so callers must not assume their catalog took effect.
		try {
			this.connection.setCatalog(cat);
			this.getLogger().info("defaultCatalog set to " + cat);
		} catch (RdsaException e) {
			this.getLogger().warning(e.getMessage());
			String message;
			// Try to revert to the default catalog
			try {
				// Passing null restores the data source's default catalog, which is then read back
				// for the message.
				this.connection.setCatalog(null);
				String defCat = this.connection.getCatalog();
				message = "Invalid Catalog ("+cat+"). Default Catalog reverted to default " + defCat;
				this.getLogger().info("Default Catalog reverted to default " + defCat);
			} catch (RdsaException ee) {
				// If the reset also fails, the message quotes the first error, and the first error
				// stays the cause.
				message = "Invalid Catalog ("+cat+"). Failed to recover default catalog : " + e.getMessage();
			}
		    
            throw new SQLException(message, e);
		}

	}

	/**
	 * Sets the value of the client info property specified by name to the
	 * value specified by value. Applications use setClientInfo(Properties) and
	 * setClientInfo(String, String) to set the client info property (see
	 * Section 16.1.5.6, “Client Info Properties”) or properties that a driver
	 * is currently supporting.
	 * 
	 * @throws SQLClientInfoException
	 *             if the property is not supported by the driver or the
	 *             property cannot be set for the reason shown.
	 */

	@Override
	public void setClientInfo(Properties properties)
			throws SQLClientInfoException {
		// No client info property is supported
		Map<String, ClientInfoStatus> cis = new  HashMap<String, ClientInfoStatus>();
		// Every supplied key is reported as unknown, and the method always throws, even for an
		// empty Properties object. Keys must be Strings or the cast fails.
		Enumeration<Object> keys=properties.keys();
		while (keys.hasMoreElements()){
		    String key =(String) keys.nextElement();
			cis.put(key, ClientInfoStatus.REASON_UNKNOWN_PROPERTY);
		}
        throw new SQLClientInfoException("Client Info N/A", cis);


	}

	@Override
	public void setClientInfo(String name, String value)
			throws SQLClientInfoException {
		Map<String, ClientInfoStatus> ci = new  HashMap<String, ClientInfoStatus>();
		// Always throws. No client info name is accepted.
		ci.put(name, ClientInfoStatus.REASON_UNKNOWN_PROPERTY);
        throw new SQLClientInfoException("Not a Supported Client Info Property ", ci);

	}

	/**
	 * Changing holdability is a noop
	 */
	@Override
	public void setHoldability(int holdability) throws SQLException {
		/*
		 * CHECKED: JDBC 4.0 specs do not mandate an implementation
		 */
	}

	/**
	 * Does NOTHING; Per SPECS: This hint by the application may, but does
	 * not necessarily, result in database optimizations being enabled.
	 */
	@Override
	public void setReadOnly(boolean readOnly) throws SQLException {
		/*
		 * CHECKED: JDBC 4.0 specs do not mandate an implementation
		 */
	}

	@Override
	public Savepoint setSavepoint() throws SQLException {
		throw new SQLException("setSavepoint() " + Driver.FUNCTION_NA);
	}

	@Override
	public Savepoint setSavepoint(String name) throws SQLException {
		throw new SQLException("setSavepoint(arg) " + Driver.FUNCTION_NA);
	}

	/** 
	 * No TRANSACTIONS in PI SQL Data Access server; any level other than
	 * TRANSACTION_NONE only logs an error.
	 * 
	 * Use DatabaseMetaData.supportsTransactionIsolationLevel
	 * to identify cases of incompatibilities thru application code
	 * 
	 */
	@Override
	public void setTransactionIsolation(int level) throws SQLException {
		// Levels other than TRANSACTION_NONE are logged and ignored. getTransactionIsolation()
		// still returns TRANSACTION_NONE.
		if (level != Connection.TRANSACTION_NONE){
			getLogger().severe(
					"setTransactionIsolation() is not supported by PI SQL DAS");	

		}
		
	}

	/**
	 * Only TRANSACTION_NONE is reported as supported, matching getTransactionIsolation().
	 */
	boolean supportsTransactionIsolationLevel(int level) throws SQLException {
		if (level == TRANSACTION_NONE){
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Not for PI SQL Data Access 
	 */
	@Override
	public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
		/*
		 * CHECKED: PI SQL DAS does not do user defined types (UDTs)
		 */
	}
	
	
	/*JDBC 4*/
	
	/**
	 * Returns:
	 * true if this implements the interface or directly 
	 *     or indirectly wraps an object that does. false otherwise.
	 */
	public boolean isWrapperFor(Class<?> iface)
			throws SQLException {
		try {
			this.getLogger().info(
					"Wrapper#isWrapperFor(java.lang.Class) -- true for java.sql.Connection ");
			// True for Connection, Wrapper, AutoCloseable, Object and ConnectionImpl itself,
			// because this class wraps no other object.
			return iface.isAssignableFrom(ConnectionImpl.class);
			
		} catch (Exception x) {
			throw new SQLException(x.getMessage(), x);
		}
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (isWrapperFor(iface)) {
			// The connection itself is returned. Unwrapping never reaches the underlying
			// data-source objects.
			return (T) this;
		} else {
			throw new SQLException ("Cannot unwrap to " + iface.getCanonicalName()
					+ ". Do you mean "
					+ getClass().getCanonicalName() + " instead?");
		}
	}
	
	
	@Override
	public void abort(Executor executor) throws SQLException {
		throw new SQLFeatureNotSupportedException("abort(Executor) "
				+ Driver.FUNCTION_7NI);
	}

	@Override
	public int getNetworkTimeout() throws SQLException {
		throw new SQLFeatureNotSupportedException("getNetworkTimeout() "
				+ Driver.FUNCTION_7NI);
	}

	@Override
	public String getSchema() throws SQLException {
		throw new SQLFeatureNotSupportedException("getSchema() "
				+ Driver.FUNCTION_7NI);
	}

	@Override
	public void setNetworkTimeout(Executor executor, int milliseconds)
			throws SQLException {
		throw new SQLFeatureNotSupportedException("setNetworkTimeout() "
				+ Driver.FUNCTION_7NI);
	}

	@Override
	public void setSchema(String schema) throws SQLException {
		throw new SQLFeatureNotSupportedException("setSchema() "
				+ Driver.FUNCTION_7NI);
	}

}
