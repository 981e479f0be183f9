package com.ralvaria.jdbc;

import com.ralvaria.rdsa.NativeRDSA;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Date;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Java Database Connectivity in PI. Exposes only a static method for providing
 * the signature of the JDBC driver for the database (the required URL prefix)
 * 
 * Static initializer to (self) register with the JDBC DriverManager AND to set
 * the Logger object
 * 
 */
public class Driver implements java.sql.Driver {
   
	/**
	 * This is created before the static block runs, so registerDriver receives a non-null
	 * instance.
	 */
	private static final Driver myself = new Driver();

	private static Logger _logger;
	
	public static final String FUNCTION_8NI = "JDBC4.2 methods not supported" ;
	public static final String FUNCTION_7NI = "JDBC4.1 methods not yet implemented" ;
	
	/**
	 *  Exception to have, when functionality makes no sense on PI SQL DAS:
	 *  "Function not applicable for PI SQL Data Access Server "
	 */
	public static final String FUNCTION_NA = "Function not applicable for PI SQL Data Access Server " ;

	static int MAJOR=0;
	static int MINOR=0;
	
	private static int EXT=0;
	
	private static String  NO_PACKAGE = "0.9.99";

	static String IMPLEMENTATION ="0255";


	/**
	 * Provide a signature to be able to use the -Driver by default
	 * 
	 * @return static signature for first implementation
	 */
	public static String getSignature() {
		return Driver.getSignature(0);
	}

	/**
	 * An index past the end of the signature array falls back to the first signature.
	 */
	public static String getSignature(int i){ 
		if (i < DriverExtension.MY_SIGNATURES.length) {
			return DriverExtension.MY_SIGNATURES[i];
		}
		return getSignature();
	}
	

	/**
	 * Static block <br>
	 * 
	 * register this driver <br>
	 * get version and signature
	 */
	static {
		try {
			// The logger is set before getVersionInfo so that version warnings can be logged. Any
			// failure here is only printed, and the class still loads.
			Driver._logger = Logger.getLogger(Driver.class.getCanonicalName()
					+ "Logger");
			Driver._logger.setLevel(Level.ALL);
			DriverManager.registerDriver(myself);
			Driver.getVersionInfo();
		} catch (Exception e) {
			System.err.println(e.getMessage());
		}
	}

	/**
	 * @return the static self
	 */
	public static Driver getInstance() {
		return myself;

	}
		
	/**
	 * Intended as a static void method
	 */
	private static void getVersionInfo() {
        
		Package p = Driver.class.getPackage();
		
		if (p == null) {
			if (_logger != null) {
				_logger
				.warning("ClassLoader does not provide package object" );
			}
			return;
		}

		String s = p.getSpecificationVersion();		

		if (s == null){
			if (_logger != null) {
				_logger
				.warning("Not run from a jar file, or jar file manifest does not contain Specification Version" );
			}
			// The fallback "0.9.99" gives MAJOR 0, MINOR 9 and EXT 99.
			s = NO_PACKAGE;
		}
		if (_logger != null) {
			_logger 
			.finest("SpecificationVersion : " + s);
		}
		int  parts = 0;

		String[] versionParts = s.split("[.]", 3); // limit to 3 tokens
												// (major.minor.rest)

		parts = versionParts.length;

		// Each part is parsed on its own, so a bad part leaves only that number at its previous
		// value.
		try {
			if (parts > 0) {
				MAJOR = Integer.parseInt(versionParts[0]);
			}
		} catch (NumberFormatException e) {
			//Major is required
		}
		try {
			if (parts > 1) {
				MINOR = Integer.parseInt(versionParts[1]);
			}
		} catch (NumberFormatException e) {
			//parts that we can't understand
		}
		try {
			if (parts > 2) {
				EXT = Integer.parseInt(versionParts[2]);
			}
		} catch (NumberFormatException e) {
			//parts that we can't understand
		}
		
        String si = p.getImplementationVersion();
        if (si!=null){
        	IMPLEMENTATION = si;
        }
						
	}
	
public static String showVersionInfo () {
		
		Date expire =NativeRDSA.getTimeOut();
		
		// With MAJOR 1, MINOR 4, EXT 0 and the default IMPLEMENTATION, this gives "1.4.0.0255".
		// When a timeout date exists, it is appended in yyyy-MM-dd form.
		return new StringBuilder()
		.append(MAJOR)
		.append(".")
		.append(MINOR)
		.append(".")
		.append(EXT)
		.append(".").append(IMPLEMENTATION)
		.append(expire==null? "" : String.format(" License Expires on %tF",expire))
		.toString();
	}
	
	/**
	 * Checks if this is the right driver for the required database ...
	 * 
	 * @param myURL
	 *            the connection URL
	 */
	public boolean acceptsURL(String myURL) {
        for (String sig : DriverExtension.MY_SIGNATURES){
        	if (myURL.startsWith(sig)) {
				return true;
			}
        }
		return false;
	}

	

	/**
	 * 
	 * @return a RDSA Connection object for PI SQL Data Access server
	 */
	public Connection connect(String url, Properties info) throws SQLException {
		// Returning null, rather than throwing, lets DriverManager try the other registered
		// drivers on a URL this driver does not handle.
		if (!acceptsURL(url)) {
			return null; 
       		//"It is a configuration error for the DriverManager to be handed 
			//an inappropriate url (for any of the drivers) or null;"  Per API
		}
		try {
			DriverExtension de = new DriverExtension(myself,url, info, null);
			return de.connect();
			
		} catch (UnsatisfiedLinkError ule) {
			// if essentials are missing
			throw new SQLException(ule.getMessage());
		} catch (Exception rdsaSQLEx) {
			throw new SQLException(rdsaSQLEx.getMessage());
		}
	}
	
	public Connection connect(String url, Properties info, PrintWriter log) throws SQLException {
		if (!acceptsURL(url)) {
			return null; 
       		//"It is a configuration error for the DriverManager to be handed 
			//an inappropriate url (for any of the drivers) or null;"  Per API
		}
		try {
			DriverExtension de = new DriverExtension(myself,url, info, log);
			return de.connect();
			
		} catch (UnsatisfiedLinkError ule) {
			// if essentials are missing
			throw new SQLException(ule.getMessage());
		} catch (Exception rdsaSQLEx) {
			throw new SQLException(rdsaSQLEx.getMessage());
		}
	}

	

	/**
	 * 
	 * Retrieves the driver's major version number. 
	 */
	public int getMajorVersion() {
		return MAJOR;
	}

	/**
	 * 
	 * Gets the driver's minor version number.
	 */
	public int getMinorVersion() {
		return MINOR;
	}

	/**
	 * Gets information about the possible properties for this driver.
	 */
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
			throws SQLException {

		// Nothing to explore for url's that were not supported
		if (!acceptsURL(url)) {
			return new DriverPropertyInfo[0];
		}

		try {
			RDSADriverPropertyInfo[] staticPI = RDSADriverPropertyInfo.values();

			int size = staticPI.length;

			Date expire = null;
			
			//is expired or almost ...
			expire=NativeRDSA.getTimeOut();
			
			// When the native layer reports a timeout date, the array gets one extra slot, and
			// that entry comes first.
			if (expire != null) {
				size++;
			}

			DriverPropertyInfo[] myProperties =  new DriverPropertyInfo[size]; 
	
			int row = 0;
			
			if (expire != null) {
				// a one time singleton
				myProperties[row] = new DriverPropertyInfo("Timeout", String
						.format("%tF", expire));
				myProperties[row++].description = "Changing this property will not have any effect";
			}

			for (RDSADriverPropertyInfo st : staticPI) {

				String pName = st.name();
				// A supplied password is never echoed back. It is listed with an empty value like
				// any property the caller did not give.
				if (info.containsKey(pName) && !pName.equals("password")) {
					myProperties[row] = new DriverPropertyInfo(pName, info
							.getProperty(pName));
				} else {
					myProperties[row] = new DriverPropertyInfo(pName, "");
				}
				myProperties[row].description = st.getDescriptor();
				myProperties[row].required = !st.isOptional();
				myProperties[row].choices = st.getChoices();
				row++;
			}
			return myProperties;
		} catch (Exception e) {
			throw new SQLException(e.getMessage(),e.getCause());
		}

	}

	/**
	 * Does the driver claim to be compliant? No
	 */
	public boolean jdbcCompliant() {
		Driver._logger.fine("PI is not an all purpose relational database! So, jdbcCompliant() returns false");
		return false;
	}

	/**
	 * Return the parent Logger for this driver. Currently, just one Logger
	 * object for the driver 
	 */
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		return Driver._logger;
	}
}// Driver
