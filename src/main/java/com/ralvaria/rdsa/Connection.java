package com.ralvaria.rdsa;

/**
 * This class represents a specific connection to a server.
 * A connection is specific to such server connection, and is associated with a channel that can have multiple connections.
 * 
 */
public class Connection
{
	/**
	 * Native handle. Zero means the native object has been destroyed; every method below checks
	 * this before calling into native code.
	 */
	private long obj;
	private RDSAChannel channel;
	
	private native long CreateCommand(long obj);
	private native long CreateCommandBatch(long obj);
    private native long GetSchemaReader(long obj,short restriction,String[] restrictionvalue)  throws RdsaException;
    private static native String GetCatalog(long obj);
    private static native void SetCatalog(long obj, String catname);
    private native String[] GetCatalogs(long obj);
    private native DataTypeInfo[] GetDataTypes(long obj);
    private static native String[] GetSchema(long obj,String catname,String tablename) throws RdsaException;
    private native String[] GetTables(long obj,String catname,String schema);
    private native String[] GetViews(long obj,String catname,String schema);
    private native SchemaInfo[] GetColumns(long obj,String catname,String schema,String table);
    private native long GetPrimaryKeys(long obj,String catname,String schema,String table);
	private native long GetProcedures(long obj,String catName, String schemaName, String procName);
	private native long GetProcedureColumns(long obj,String catName, String schemaName, String procName, String colName);
	private native long GetProcedureParameters(long obj,String catName, String schemaName, String procName, String colName);
	private native void Destroy(long obj);
    /**
     * Copied into each Command or CommandBatch when it is created, so a change here affects only
     * objects created afterwards.
     */
    public int commandTimeout;
    

	public Connection(long _obj, RDSAChannel rdsaChannel) {
		obj = _obj;
		channel = rdsaChannel;
		// The channel must not be null, since it is dereferenced here.
		commandTimeout = channel.channelTimeout ;// commandtimeout defaults to the channeltimeout
	}


	/**
	 * Creates a Command object
	 * @return a new Command object
	 * @exception RdsaException if the operation fails
	 */
	public synchronized Command createCommand() throws RdsaException
	{
		// This guard makes use after close() fail in Java instead of passing a zero handle to
		// native code.
		if (obj == 0) 
			throw new IllegalStateException("Connection object missing");
		long cmd_obj = CreateCommand(obj);
		// The timeout is passed as an int value, so this command keeps it even if commandTimeout
		// changes later.
		return new Command(cmd_obj, commandTimeout);
	}

	/**
	 * Creates a new CommandBatch object
	 * @return A new CommandBatch object
	 * @exception RdsaException if the operation fails
	 */
	public synchronized CommandBatch createCommandBatch() throws RdsaException
	{
		if (obj == 0) throw new IllegalStateException("Connection object missing");
		long cmd_obj = CreateCommandBatch(obj);
		return new CommandBatch(cmd_obj, commandTimeout);
	}

    /**
     * Retrieves the schema information from the server.
     * @return A new DataReader object
     * @exception RdsaException if the operation fails
     */
    public synchronized DataReader getSchemaReader(SchemaCollection c, String[] restrictions) throws RdsaException
    {
        if (obj == 0) throw new IllegalStateException("Connection object missing");
        // The SchemaCollection must not be null. Its short ID selects which schema collection the
        // native side returns.
        long rd_obj = GetSchemaReader(obj,c.getID(),  restrictions);
        // The fetch size is fixed at 10 rows. DataReader sizes its direct buffer and row array
        // from this value.
        return new DataReader (rd_obj, 10); //TODO: allow to change fetch size
    }

	/**
	 * Changes the current catalog to the specified value.
	 * @param cat new catalog name
	 */
	public synchronized void setCatalog(String cat) throws RdsaException
	{
		if (obj == 0) throw new IllegalStateException("Connection object missing");
		SetCatalog(obj, cat);
	}
	
	/**
	 * Returns the current catalog.
	 * @return Current catalog
	 */
	public synchronized String getCatalog()
	{
		if (obj == 0) throw new IllegalStateException("Connection object missing");
		return GetCatalog(obj);
	}
    
    /**
     * Returns a list of the available catalogs. 
     * @return List of available catalogs.
     */
    public synchronized String[] getCatalogs()
    {
        if (obj == 0) throw new IllegalStateException("Connection object missing");
        return GetCatalogs(obj);
    }
    /**
     * Returns a list of the data types supported by the server. 
     * @return A list of data types supported by the server. 
     */
    public synchronized DataTypeInfo[] getDataTypes()
    {
        if (obj == 0) throw new IllegalStateException("Connection object missing");
        return GetDataTypes(obj);
    }
    /**
     * Returns a list of available schemas. 
     * catName can be NULL, or a string
     * schemaName can be NULL, or a string
     * @return List of available schemas, or null if the operation fails.
     */
    public synchronized String[] getSchema(String cat, String schemaP)
    {
        if (obj == 0) throw new IllegalStateException("Connection object missing");
        // Unlike the other catalog calls, a failure here is not thrown. The caller gets null
        // instead, which cannot be told apart from a native null result.
		try {
			return GetSchema(obj, cat, schemaP);
		} catch (RdsaException  e) {
			return null;
		}
    }
    /**
     * Returns a list of catalog tables. 
     * catName can be NULL, or a string
     * schemaName can be NULL, or a string
     * @return List of available catalog tables.
     */
    public synchronized String[] getTables(String cat, String schemaP)
    {
        if (obj == 0) throw new IllegalStateException("Connection object missing");
        // cat and schemaP may be null, as the method comment says, and are passed through
        // unchanged.
        return GetTables(obj, cat, schemaP);
    }
    public synchronized String[] getViews(String cat, String schemaP)
    {
        if (obj == 0) throw new IllegalStateException("Connection object missing");
        return GetViews(obj, cat, schemaP);
    }
    /**
     * Returns a list of columns for a given catalog and table. 
     * @return List of available columns for the given catalog and table
     */
    public synchronized SchemaInfo[] getColumnInfo(String cat, String schemaP, String tableP)
    {
        if (obj == 0) throw new IllegalStateException("Connection object missing");
        return GetColumns(obj, cat, schemaP, tableP);
    }
    /**
     * Retrieves the primary keys from the server.
     * 
     * @return A new DataReader object
     */
    public synchronized DataReader getPrimaryKeys(String cat, String schema, String table)
    {
        if (obj == 0) throw new IllegalStateException("Connection object missing");
        // The returned DataReader owns the native reader. The caller must destroy() it to free the
        // native memory.
        long rd_obj = GetPrimaryKeys(obj,cat, schema, table); 
        return new DataReader (rd_obj, 10); //TODO: allow to change fetch size
    } 
	/**
	 * Gets a DataReader to get the info about procedures available for the catalog. 
	 * This integration feature returns information about procedures in the database. 
	 * @param cat: the cat as defined in the table (can be NULL for all catalogs)
	 * @param schema: the schema as defined in the table (can be NULL for all catalogs)
	 * @param proc: the procedure name (in some cases can contain the argument types between parenthesis)
	 * 	(can be NULL for all procedures - but in this case the results cannot be used to obtain parameter information)
	 * @return a DataReader that needs to be freed (call destroy()) after use
	 */
    public synchronized DataReader getProcedures(String cat, String schema, String proc)
    {
        if (obj == 0) throw new IllegalStateException("Connection object missing");
        long rd_obj = GetProcedures(obj,cat, schema, proc); 
        return new DataReader (rd_obj, 10); //TODO: allow to change fetch size
    } 

	/**
	 * Returns information about the columns of the results returned by a procedure call (as returned by GetProcedures). 
	 * @param cat: the cat as defined in the table (can be NULL for all catalogs)
	 * @param schema: the schema as defined in the table (can be NULL for all catalogs)
	 * @param proc: the procedure name (in some cases can contain the argument types between parenthesis)
	 * @param name: a column name as defined in the catalog.table (can be NULL)
	 * @return a DataReader that needs to be freed (call destroy()) after use
	 */
    public synchronized DataReader getProcedureColumns(String cat, String schema, String proc, String name)
    {
        if (obj == 0) throw new IllegalStateException("Connection object missing");
        long rd_obj = GetProcedureColumns(obj,cat, schema, proc, name); 
        return new DataReader (rd_obj, 10); //TODO: allow to change fetch size
    } 

	/**
	 * Returns information about the parameters of the named procedure. 
	 * @param cat: the cat as defined in the table (can be NULL for all catalogs)
	 * @param schema: the schema as defined in the table (can be NULL for all catalogs)
	 * @param proc: the procedure name (in some cases can contain the argument types between parenthesis)
	 * @param name: a column name as defined in the catalog.table (can be NULL)
	 * @return a DataReader that needs to be freed (call destroy()) after use
	 */
    public synchronized DataReader getProcedureParameters(String cat, String schema, String proc, String name)
    {
        if (obj == 0) throw new IllegalStateException("Connection object missing");
        long rd_obj = GetProcedureParameters(obj,cat, schema, proc, name); 
        return new DataReader (rd_obj, 10); //TODO: allow to change fetch size
    } 
    /**
     * Closes Connection
     */
	public synchronized void close()
	{
		// Zeroing after Destroy makes close() idempotent, so a later finalize() or a second
		// close() never destroys the same handle twice.
		if (obj != 0)
		{
	        Destroy(obj);
	        obj = 0;
		}
	}

	
	/**
	 * Finalize the connection.
	 */
	protected void finalize()
	{
		// This frees the native object only if the caller never closed it. Timing depends on
		// garbage collection, so callers should not rely on it.
		close();
	}


	/**
	 * Not synchronized, because channel is assigned only in the constructor.
	 */
	public RDSAChannel getChannel() {
		return channel;
	}
	

}
