package com.ralvaria.rdsa;

/**
 * A command to run on a connection: its text, its command timeout and the fetch size of the
 * readers it returns. Created by Connection.createCommand.
 */
public class Command
{
	/**
	 * Native handle. Zero means the native object has been destroyed.
	 */
	private long obj;
	/**
	 * Seconds; zero or less means no limit. Passed to native code with each execution.
	 */
	private int commandTimeout;
	private int fetchSize = 10;

	private native void SetCommandText(long obj, String text);
	private native long ExecuteReader(long obj, Object[][] parameters, int timeout) throws RdsaException;
	private native int ExecuteNonQuery(long obj, Object[][] parameters, int timeout) throws RdsaException;
	private native DataTypeInfo[] GetParameterMetaData(long obj) throws RdsaException;
	private native void Cancel(long obj);
	private native void Destroy(long obj);

	public Command(long _obj, int timeout) {
		obj = _obj;
		commandTimeout = timeout;
	}

	private void check() {
		if (obj == 0)
			throw new IllegalStateException("Command object missing");
	}

	public synchronized void setCommandText(String text) {
		check();
		SetCommandText(obj, text);
	}

	public synchronized DataReader executeReader() throws RdsaException {
		return executeReader(null);
	}

	/**
	 * Runs the text with the first parameter row. The reader fetches as many rows at a time as
	 * the fetch size set on this command.
	 */
	public synchronized DataReader executeReader(Parameters parameters) throws RdsaException {
		check();
		long rd_obj = ExecuteReader(obj, parameters == null ? null : parameters.getArray2(), commandTimeout);
		return new DataReader(rd_obj, fetchSize);
	}

	public synchronized int executeNonQuery() throws RdsaException {
		return executeNonQuery(null);
	}

	/**
	 * Runs the text once per parameter row and returns the total of the rows affected.
	 */
	public synchronized int executeNonQuery(Parameters parameters) throws RdsaException {
		check();
		return ExecuteNonQuery(obj, parameters == null ? null : parameters.getArray2(), commandTimeout);
	}

	public synchronized DataTypeInfo[] getParameterMetaData() throws RdsaException {
		check();
		return GetParameterMetaData(obj);
	}

	/**
	 * Not synchronized: it stops a statement that another thread is running on this command.
	 */
	public void cancel() {
		long handle = obj;
		if (handle != 0)
			Cancel(handle);
	}

	public int getCommandTimeout() throws RdsaException {
		check();
		return commandTimeout;
	}

	public void setCommandTimeout(int seconds) throws RdsaException {
		check();
		commandTimeout = seconds;
	}

	public void setFetchSize(int size) {
		fetchSize = size;
	}

	public synchronized void destroy() {
		if (obj != 0) {
			Destroy(obj);
			obj = 0;
		}
	}

	protected void finalize() {
		destroy();
	}
}
