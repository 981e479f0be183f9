package com.ralvaria.rdsa;

/**
 * An RDSAChannel provides the 'physical' connection to a DAS server and serves
 * as host to one or more logical connections. Those connections are obtained by
 * calling createConnection(). At least one connection is required to do
 * anything useful. Destroying an RDSAChannel will disconnect all associated
 * connections as well.
 * 
 */
public class RDSAChannel
{
	/**
	 * Native handle; 0 means not connected or already destroyed.
	 */
	long obj;
	private String dasVersion;
	int channelTimeout;
	boolean isStateless;

	static native long ConnectDAS(String rdsaURL, String user, String pwd, boolean cred, String currentProtocol, boolean stateless, String cert);
	static native String GetDASVersion(long channel, boolean isStateless);
	static native long ConnectOLEDB(long auth, String providerString) throws RdsaException;
	static native long ConnectProvider(long auth, String providerString,
			boolean stateless, short providerType) throws RdsaException;
	static native void Destroy(long channel, boolean stateless);

	@SuppressWarnings("unused")
	private RDSAChannel() { }

	/**
	 * Construct a DAS channel using provided credentials and connection data
	 * @param rdsaURL RDSA style connection URL
	 * @param user User name
	 * @param pwd Password
	 * @param isTrustedConnection Whether peer credentials are used for authentication
	 * @param currentProtocol Connection protocol
	 * @param isStatelessCon Stateless DAS Connection
	 */
	public RDSAChannel(String rdsaURL, String user, String pwd, boolean isTrustedConnection,
			String currentProtocol, boolean isStatelessCon) {
		this.isStateless = isStatelessCon;
		// The protocol is lower-cased before it reaches native code, and NativeRDSA.cert is passed
		// along.
		obj = ConnectDAS(rdsaURL, user, pwd, isTrustedConnection, currentProtocol.toLowerCase(), isStateless, NativeRDSA.cert);
		dasVersion = GetDASVersion(obj, isStateless);
	}

	/**
	 * Create a DAS connection based on the specified channel
	 * @param providerString	Provider specific connection string
	 * @param providerType	Provider type
	 * @return A connection object
	 * @throws com.ralvaria.rdsa.RdsaException
	 */
	public synchronized Connection createConnection(String providerString, short providerType) throws RdsaException {
		// After close() the handle is 0, so no further connections can be created.
		if (obj == 0)
			throw new IllegalStateException("RDSAChannel object missing");
		// The timeout is one field for the whole channel, so the latest provider string decides
		// it.
		setCommandTimeOut(providerString);
		long con_obj = ConnectProvider(obj, providerString, isStateless, providerType);
		return new Connection(con_obj, this);	
	}

	/**
	 * Finds "command timeout=N" among semicolon-separated parts, ignoring case and spaces. E.g.
	 * "Data Source=x; Command Timeout = 30" gives 30. Only the first part starting with the key
	 * counts. No '=', other text before it, or a non-number gives -1.
	 */
	void setCommandTimeOut(String providerString) {
		final String cmdTOKey = "command timeout";
		String[] providerStringElements = providerString.toLowerCase().split(
				";");
		for (String element : providerStringElements) {
			element = element.trim();
			if (element.startsWith(cmdTOKey)) {
				int equalPos = element.indexOf('=');
				if (equalPos != -1) {
					// The text between key and '=' must be blank, so "command timeoutx=5" is not
					// accepted.
					String assignSign = element.substring(cmdTOKey.length(),
							equalPos + 1).trim();
					if (assignSign.equals("=")) {
						try {
							channelTimeout = Integer.parseInt(element
									.substring(equalPos + 1).trim());
							return;
						} catch (NumberFormatException nfe) {
							// invalid value: fall back to the default below
						}
					}
				}
				break;
			}
		}
		channelTimeout = -1;
	}

	public int getCommandTimeOut() {
		return channelTimeout;
	}

	/**
	 * Destroy this RDSA channel, closing all associated connections
	 */
	public synchronized void close() {
		if (obj != 0) {
			Destroy(obj, isStateless);
			// Zeroing the handle makes close() idempotent, so the later finalize call does
			// nothing.
			obj = 0;
		}
	}

	@Override
	protected void finalize() {
		close();
	}
	
	/**
	 * Retrieve DAS build string
	 * @return DAS version number
	 */
	public String getDASBuild() { return dasVersion; }
}
