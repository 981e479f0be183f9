package com.ralvaria.rdsa;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Proxy class for the native PI RDSA.
 */

public class NativeRDSA {
    /**
     * Set only by loadLibrary after the native library loads. Null before that and after
     * destroy().
     */
    private static NativeRDSA myself;
    private static String envLibPath;		// name of the library
    private static String envVariableName;	// environment variable with the name of the library
    static String cert;		// certificate information, if any
    private static boolean isLoaded;
    
    // optional expiry date of the driver
    private static Calendar timeout = null;
   
	static {
	    // If the JVM is 64 bit, use the 64-bit library
		Properties pList = System.getProperties();
		// A value starting with "64" selects PI_RDSA_LIB64; any other value selects PI_RDSA_LIB.
		String arch = (String) pList.get("sun.arch.data.model");
		if( arch.startsWith("64") ){
		 	envVariableName = "PI_RDSA_LIB64";
	    	envLibPath=System.getenv(envVariableName);
		}else{
		 	envVariableName = "PI_RDSA_LIB";
	    	envLibPath=System.getenv(envVariableName);
		}
    	isLoaded=false;
    	myself = null;
    	cert=null;
    	// If reading PI_RDSA_CERT is not permitted, the message is printed and cert stays null.
    	try {
    		cert=System.getenv("PI_RDSA_CERT");
    	}
    	catch (SecurityException se) {
    		System.out.println(se.getMessage());
    	}
	}

    /** Retrieves the Driver compilation version.  
     * A Major and Minor version
     * @return an array of two integers representing the major and minor compilation driver's version.
     */
    private static native int[] GetCompilerVersion(); 

    public static int[] getCompilerVersion() throws Throwable
    {
    	// The library is loaded first so that the native method is linked before it is called.
    	loadLibrary( null );
    	return GetCompilerVersion();
    }
    public static NativeRDSA get() {
        return myself;
    }

    /** Creates an RDSA Channel from the URL, authorization
     * @param url A string specifying the server connection information.
     * @param dca RDSAAuth object for connection specification.
	 * @exception RdsaException if the channel cannot be created 
     */
    public static RDSAChannel create(String url, RDSAAuth dca, String currentProtocol, boolean isStateless, Logger log) throws RdsaException {
    	String userName = "";
    	String pwd = "";
    	// For a trusted connection, the user name and password stay empty strings.
    	if( dca == null )
			throw new RdsaException("Required authentication information missing");
        // Copy User Name and Password

        if (!dca.getIsTrustedConnection()) {
            userName = dca.getUser();
           // The password is held encrypted and is decrypted to a UTF-8 string only here.
           pwd = new String(AESCrypt.decrypt(dca.getPassword()),Charset.forName("UTF-8"));
        }
        if( log != null ) {
        	log.info ( "Trying to connect to " + url );
        }
        
        return new RDSAChannel(url, userName, pwd
                , dca.getIsTrustedConnection(), currentProtocol, isStateless);
    }

    private static native void Load();
    private static native void UnLoad();
    
    private NativeRDSA() throws RdsaException  {       
        try {
        	// Load must run after System.load. The shutdown hook unloads the library when the JVM
        	// exits.
        	Load();
            // Register a shutdown hook that unloads the native library
        	Thread cleanup = new Thread(new Cleanup());
        	Runtime.getRuntime().addShutdownHook(cleanup);
        } catch (Throwable x) {
            // Any Throwable, including UnsatisfiedLinkError, is reported as an RdsaException.
            throw new RdsaException("Native Library cannot initialize. \r\n Cause: " 
            		+ x.toString()+"\r\n Version mismatch ?");
        }
    }
    
	static class Cleanup implements Runnable
	{
		public Cleanup() {};
		public void run()
		{
			// clean up the driver
			try
			{
				destroy();
			}
			catch (Exception x)
			{
				System.out.println(x.getMessage());
			}
		}
		
	}	
    // Load the library using absolute path of lib file
    public static synchronized void loadLibrary(Logger log) throws UnsatisfiedLinkError, RdsaException
    {
    
    // Loads at most once per JVM; later calls do nothing.
    if (myself == null && !isLoaded) {
    	// check for an expired driver 
    	if(timeout != null) {
    		Date expires = timeout.getTime();
    		if( expires.before(new Date(System.currentTimeMillis())) )
    				throw new RdsaException("Driver Timeout Expired on "
    						+ String.format("%tF", expires));
    		// 14 days = 14*24*60*60*1000 = 1,209,600,000 ms, which still fits in an int.
    		if( expires.before(new Date(System.currentTimeMillis() + 14*24*60*60*1000)) ) {// 14 days 
    			String msg = String.format("Driver will timeout in a few days, on %tF", expires);
    			System.err.println(msg);
    			if( log != null ) {
    	        	log.severe ( msg );
    	        }
    		}
    	}
        // get path to library from user
        // the environment variable determines 
    	if (envLibPath==null) {
    		throw new UnsatisfiedLinkError("The absolute path to RDSAWrapper library must be provided in the environment variable "+envVariableName); 		
    	}

        try {
            //First we need to make sure that the library carries a valid signature.
            if(!verifyWrapperLibrary(envLibPath, log )) {
                throw new RdsaException("RDSAWrapper ( "+envLibPath  + ") cannot be "
                        + "loaded because it was tampered with.");
            }
        }
        catch(Exception ex) {
            throw new RdsaException("RDSAWrapper ( "+envLibPath
                    + ") cannot be loaded " + "because it could not be verified. " +
                            "Message: " + ex.getMessage());
        }

        // System.load needs an absolute path and runs only after the signature check passes.
        System.load(envLibPath);
        isLoaded = true;
        
    	// Get a reference to our driver
    	myself = new NativeRDSA();
    	}
    }
    
    private static boolean verifyWrapperLibrary(String wrapperLib, Logger log) throws Exception {
        //To verify the integrity of the native wrapper, we rely on a digital signature
        //checked with a public key and expected signature files stored as resources.
        String keySignaturePrefix = wrapperLib.toLowerCase();
        // Resource names come from the lowercased file name starting at "librdsawrapper" or
        // "rdsawrapper". For example, /x/LibRDSAWrapper.so becomes librdsawrapper_so + "Key" and +
        // "Signature".
        int startPos = keySignaturePrefix.lastIndexOf("librdsawrapper");
        if(startPos < 0)
            startPos = keySignaturePrefix.lastIndexOf("rdsawrapper");
        if(startPos < 0) {
            throw new Exception("The native library should have librdsawrapper or rdsawrapper in its name.");
        }
        keySignaturePrefix = keySignaturePrefix.substring(startPos);
        //Prefix -> librdsawrapper.3.0.dll
        //Now replace '.' with '_' for the Java object naming convention
        //Prefix -> librdsawrapper_3_0_dll
        keySignaturePrefix = keySignaturePrefix.replace('.', '_');
        String keyName = keySignaturePrefix + "Key";
        String signatureName = keySignaturePrefix + "Signature";

        //Digital signature key
        InputStream keyInStream =
                NativeRDSA.class.getResourceAsStream(keyName);
        if (keyInStream == null) {
          throw new Exception("Could not find the key file in the JAR for verifying the native library.");
        }
        BufferedInputStream keyBufIn = new BufferedInputStream(keyInStream);
        byte[] key = new byte[keyBufIn.available()];
        keyBufIn.read(key);
        keyBufIn.close();

        //The key content is an X.509 encoded public key.
        X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(key);
        // The key must be an X.509-encoded DSA public key. The signature covers the whole library
        // file.
        KeyFactory keyFactory = KeyFactory.getInstance("DSA");
        PublicKey pubKey = keyFactory.generatePublic(pubKeySpec);

        InputStream signatureInStream =
                NativeRDSA.class.getResourceAsStream(signatureName);
        if (signatureInStream == null) {
          throw new Exception("Could not find the signature file in the JAR for verifying the native library.");
        }
        BufferedInputStream signatureBufIn = new BufferedInputStream(signatureInStream);
        byte[] signature = new byte[signatureBufIn.available()];
        signatureBufIn.read(signature);
        signatureBufIn.close();

        Signature sig = Signature.getInstance("SHA1withDSA");
        sig.initVerify(pubKey);

        BufferedInputStream wrapperBufIn =
                new BufferedInputStream(new FileInputStream(wrapperLib));
        byte[] buf = new byte[1024];
        while(wrapperBufIn.available() != 0) {
            int len = wrapperBufIn.read(buf);
            sig.update(buf, 0, len);
        }
        wrapperBufIn.close();


        //Verify if the expected and computed signatures match
        boolean notTampered = sig.verify(signature);
        if(log != null &&  notTampered ) {
        	log.finest( wrapperLib+" can be loaded.");
        }
        return notTampered;
    }

    /**
     * Unloads the native library
     */
    public static synchronized void destroy() {
        // Idempotent. It is reached from both the shutdown hook and finalize().
        if (myself != null) {
        	UnLoad();
            myself = null;
        }
    }

    protected void finalize() {
        destroy();
    }
    public static Date getTimeOut() {
    	if( timeout!= null)
    		return timeout.getTime();
    	return null;
    }
}
