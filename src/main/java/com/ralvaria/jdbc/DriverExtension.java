/*
 * Turns a PI JDBC URL and its properties into a live connection. The constructor matches the URL
 * prefix to choose a provider type and default provider, splits the host from the provider
 * settings, builds a logger from the properties and loads the native library. connect() then
 * loops: it gets credentials through getAuthentication, builds a provider string and hands both to
 * ConnectionImpl, forcing the interactive dialog after a failure when no user was given. Helpers
 * derive stateless mode, protocol order and the data access server URL from the same signature
 * index, and closeLogging releases the log handlers.
 */
package com.ralvaria.jdbc;

import com.ralvaria.jdbc2.PrintWriterHandler;
import com.ralvaria.rdsa.NativeRDSA;
import com.ralvaria.rdsa.RDSAAuth;
import com.ralvaria.rdsa.RdsaException;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.UUID;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Authentication, log handler and other PI specific
 * processing hidden from the standard interface
 *
 */

class DriverExtension {

    // Signature = prefix of the URL specific to PI
    public static final String[] MY_SIGNATURES = { "jdbc:pisql://", "jdbc:pi://", "jdbc:piintegrator://", "jdbc:pioledb://",
            "jdbc:pioledbent://" };
    private static final String[] DEFAULT_PROVIDERS = { "PIOLEDB", "PIOLEDBENT", "PIIntegratorBA", "PIOLEDB",
            "PIOLEDBENT" };
    private static final ProviderType[] PROVIDERTYPES = { ProviderType.Pt_PiOleDb, ProviderType.Pt_PiOleDbEnt, ProviderType.Pt_Cast,
            ProviderType.Pt_PiOleDb, ProviderType.Pt_PiOleDbEnt };
    /**
     * jdbcGuid is embedded as the Application Identity of every OLE DB provider string, and
     * guidSAP is compared with the AppID property to select the SAP provider.
     */
    private final static UUID jdbcGuid = new UUID(-8156908113907856233L, -8511796437680248764L);
    private final static UUID guidSAP = new UUID(-5225395498492014653L, -7636077539122398686L);
    /**
     * The prefix and postfix wrap providerbase in the OLE DB provider strings built by connect().
     */
    private final static String providerPreFix = "Application Identity=" + jdbcGuid.toString() + ";Session ID=-1;";
    private final static String providerPostFix = "Log File= ; Time Zone=local; Always Return Rowset=false;";

    ProviderType providertype;

    Driver parentDriver;

    Properties pList;

    String _url;
    Logger _logger;
    String node;
    String provider;
    String providerbase;
    RDSAAuth dca;

    /**
     * Index into the three parallel arrays; it is also 0 when the URL matches no signature.
     */
    int currentSig;

    /**
     * The order of steps matters: the logger is built first so later steps can log, and currentSig
     * must be set before getProvider, which reads it.
     */
    public DriverExtension(Driver driver, String url, Properties p, PrintWriter log)
            throws SQLException, UnsatisfiedLinkError, RdsaException {
        parentDriver = driver;

        _url = url;
        pList = p;
        _logger = createLogger(p, log);
        _logger.finer("Driver Version : " + Driver.showVersionInfo());
        _logger.info("New Connection : " + url);
        if (p == null)
            _logger.finest("No Properties supplied");
        else
            logProperties(_logger, Level.FINEST, p);
        currentSig = getSignatureIndex(url);
        providertype = PROVIDERTYPES[currentSig];
        provider = getProvider(p);
        if (provider == null)
            throw new SQLException("Undefined Data Provider");
        // The AppID check only applies to Cast URLs and replaces the default "PIIntegratorBA".
        if (providertype == ProviderType.Pt_Cast)
            if (isSAP_Adapter(p))
                provider = "PIIntegratorSAP";
        String[] parts = splitUrl(url);
        node = parts[0];
        providerbase = parts[1].trim();
        // The trailing semicolon keeps the settings that are concatenated next separate; an empty
        // providerbase stays empty.
        if (providerbase.length() > 0)
            if (!providerbase.endsWith(";"))
                providerbase = providerbase + ";";
        loadRDSALibrary();
    }

    /**
     * A valid StatelessConnection value wins: "True" or "Yes" in any case gives true, and any
     * other value accepted by testValue gives false. An invalid value is only logged, and the
     * provider default is used instead: false for both OLE DB types, true for Cast.
     */
    boolean getStateless() {
        if (pList != null) {
            String statelessP = pList.getProperty("StatelessConnection");
            if (statelessP != null) {
                statelessP = statelessP.trim();
                if (RDSADriverPropertyInfo.StatelessConnection.testValue(statelessP))
                    if (statelessP.equalsIgnoreCase("True") || statelessP.equalsIgnoreCase("Yes"))
                        return true;
                    else
                        return false;
                else if (_logger != null)
                    _logger.warning("<" + statelessP + ">" + " is not a valid value for StatelessConnection.");
            }
        }
        switch (providertype) {
            case Pt_PiOleDb:
            case Pt_PiOleDbEnt:
                return false;
            case Pt_Cast:
                return true;
        }
        assert false; // should not come here
        return false;
    }

    /**
     * "NetTcp:5462,Https/Soap:443" yields two entries, each of them suited to getDASurl. The
     * result is null when the property is absent or empty, and entries are not trimmed.
     */
    String[] getProtocolPortArray() {
        if (pList != null) {
            String protocolOrder = pList.getProperty("ProtocolOrder");
            if (protocolOrder != null)
                if (protocolOrder.length() > 0)
                    return protocolOrder.split(",");
        }
        return null;
    }

    /**
     * The value is the enum's ordinal, so it depends on the declaration order of ProviderType.
     */
    public short numProviderType() {
        return (short) providertype.ordinal();
    }

    private int getSignatureIndex(String url) {
        int i = 0;
        for (String sig : MY_SIGNATURES) {
            if (url.startsWith(sig))
                return i;
            i++;
        }
        return 0;
    }

    /**
     * Each pass of the loop gets credentials, and a null result means the login was canceled,
     * which throws after the loop. When ConnectionImpl fails on a trusted connection or with a
     * non-empty user property, the error is rethrown; otherwise its message is kept and the next
     * pass asks for credentials again.
     */
    Connection connect() throws SQLException {
        Connection connection = null;
        String errorMessage = "";
        boolean loginCanceled = false;
        while (true) {
            try {
                // The first pass has an empty message; after a failure, DCA=INIT is written into
                // the caller's Properties so getAuthentication shows the dialog with the error.
                if (!errorMessage.equals(""))
                    pList.put("DCA", "INIT");
                dca = getAuthentication(node, pList, errorMessage);
            } catch (SQLException x) {
                throw x;
            }
            if (dca == null) {
                loginCanceled = true;
                break;
            }
            if (!dca.getIsTrustedConnection())
                _logger.fine("DAS Authentication with : " + dca.toString());
            String actualProviderString;
            // Cast yields "Provider Type=...; Initial Catalog=PISystem;" plus the URL settings,
            // while OLE DB yields "Provider=PIOLEDB; " plus prefix, settings and postfix.
            if (providertype == ProviderType.Pt_Cast)
                actualProviderString = "Provider Type=" + provider + "; Initial Catalog=PISystem;" + providerbase;
            else
                actualProviderString = "Provider=" + provider + "; " + providerPreFix + providerbase + providerPostFix;
            try {
                connection = new ConnectionImpl(this, dca, actualProviderString);
            } catch (SQLException x) {
                // Check if problem is in username/password
                if (dca.getIsTrustedConnection() || (pList.get("user") != null && ((String) pList.get("user")).length() != 0))
                    throw x;
                errorMessage = x.getMessage();
                continue;
            }
            break;
        }

        if (loginCanceled)
            throw new SQLException("You must specify credentials to connect.");

        // Credentials are saved only after a successful connection, so rejected ones are not
        // stored.
        if (dca.getStore())
            dca.save();
        return connection;
    }

    String[] splitUrl(String url) {
        int start = url.indexOf("//");
        if (start < 0)
            start = 0;
        else
            start += 2;
        int pos = url.indexOf("/", start);
        String[] p;
        if (pos < 0)
            p = new String[] { url.substring(start, url.length()), "" };
        else
            p = new String[] { url.substring(start, pos), url.substring(pos + 1) };
        return p;
    }

    /**
     * The Provider property is honored only for signature index 0. There it must be pioledb or
     * pioledbent in any case, or start with "TEST", which is stripped, so "TESTX" gives "X"; any
     * other value throws. All other signatures use their default.
     */
    String getProvider(Properties p) throws SQLException {
        String provider = null;
        if (p != null)
            provider = p.getProperty("Provider");
        if (currentSig == 0 && provider != null) {
            if (!provider.equalsIgnoreCase("pioledb") && !provider.equalsIgnoreCase("pioledbent")) {
                if (!provider.startsWith("TEST"))
                    throw new SQLException("Wrong value in Provider property");
                provider = provider.substring(4);
            }
            return provider;
        }
        return DEFAULT_PROVIDERS[currentSig];
    }

    /**
     * Only a UUID object stored under AppID matches; a string value returns false.
     */
    private static boolean isSAP_Adapter(Properties p) {
        if (p != null) {
            Object o = p.get("AppID");
            if (o != null && o instanceof UUID)
                return o.equals(guidSAP);
        }
        return false;
    }

    String getURL() {
        return _url;
    }

    String getDASurl(String protocolPort) {
        String path;
        switch (PROVIDERTYPES[currentSig]) {
            case Pt_PiOleDb:
            case Pt_PiOleDbEnt:
                path = "/DataAccessServer/Query";
                break;
            case Pt_Cast:
                path = "/PIIntegrator/Query";
                break;
            default:
                assert false;
                return "";
        }
        String[] protocolPortArray = protocolPort.split(":");
        if (protocolPortArray.length != 2) {
            return "";
        }
        String port = protocolPortArray[1];
        String protocol;
        if (protocolPortArray[0].equalsIgnoreCase("NetTcp")) {
            protocol = "net.tcp://";
        } else if (protocolPortArray[0].equalsIgnoreCase("Https/Soap")) {
            protocol = "https://";
        } else {
            protocol = "net.tcp://";
            port = "5462";
        }
        return protocol + node + ":" + port + path;
    }

    /**
     * The LogLevel property indexes this array: "0" selects SEVERE and "5" selects FINEST.
     */
    final static Level[] LOGLEVELMAP = { Level.SEVERE, Level.WARNING, Level.INFO, Level.FINE, Level.FINER, Level.FINEST };

    final static String dummy = "";

    /**
     * The logger starts at OFF and stays so when there are no properties or no LogLevel. pList is
     * assigned before this call in the constructor, so pList and plist are the same object here.
     */
    private Logger createLogger(Properties plist, PrintWriter log) {

        Logger parentLogger = null;
        if (parentDriver != null) {
            try {
                parentLogger = parentDriver.getParentLogger();
            } catch (SQLFeatureNotSupportedException x) {
                /* no parent logger available */}
        }

        Logger logger = Logger.getAnonymousLogger();
        if (parentLogger != null)
            logger.setParent(parentLogger);
        // Records reach only the handlers added below, not those of the parent logger.
        logger.setUseParentHandlers(false);

        logger.setLevel(Level.OFF);

        if (plist == null)
            return logger;

        String logFile = (String) plist.get("LogFile");
        String logConsoleString = (String) pList.get("LogConsole");
        boolean logConsole = false;
        if (logConsoleString != null)
            if (logConsoleString.equalsIgnoreCase("True") || logConsoleString.equalsIgnoreCase("Yes"))
                logConsole = true;

        // SEVERE remains when LogLevel fails testValue or parsing.
        Level logLevel = LOGLEVELMAP[0];
        try {
            RDSADriverPropertyInfo enuLevel = RDSADriverPropertyInfo.LogLevel;
            String sLevel = (String) plist.get("LogLevel");
            if (sLevel == null)
                return logger;
            // A valid level with neither LogFile nor LogConsole logs to a file in the temp
            // directory; %t and %u are FileHandler pattern tokens.
            if (enuLevel.testValue(sLevel)) {
                logLevel = LOGLEVELMAP[Integer.parseInt(sLevel)];
                if (logFile == null)
                    if (!logConsole)
                        logFile = "%t/RalvaRiaJDBC%u.log";
            }
        } catch (Exception svx) {
            // keep the default level
        }

        logger.setLevel(logLevel);
        // enable Logging from JRE SQL (even for finest)
        if (parentLogger != null)
            parentLogger.setLevel(logLevel);

        // A supplied PrintWriter takes precedence, and file and console handlers are then not
        // created.
        if (log != null) {
            PrintWriterHandler pwh = new PrintWriterHandler(log);
            pwh.setFormatter(new SimpleFormatter());
            pwh.setLevel(logLevel);
            logger.addHandler(pwh);
            return logger;
        }

        if (logFile != null)
            try {
                // The file is opened in append mode; a failure is only printed, and logging
                // continues without the file.
                FileHandler fHandler = new FileHandler(logFile, true);
                fHandler.setFormatter(new SimpleFormatter());
                fHandler.setLevel(logLevel);
                logger.addHandler(fHandler);
            } catch (IOException ioex) {
                System.err.println("Cannot create log file : " + logFile + "Exception: " + ioex.getMessage());
            }
        if (logConsole) {
            ConsoleHandler consoleHandler = new ConsoleHandler();
            consoleHandler.setLevel(logLevel);
            logger.addHandler(consoleHandler);
        }
        // The message prints the TEMP environment variable as the location that %t resolves to.
        if (logFile != null)
            if (logFile.startsWith("%t"))
                System.out.println("Log file can be found in " + System.getenv("TEMP"));
        return logger;
    }

    /**
     * Nothing is built when the level is below the logger's level. The values of user and password
     * are masked, and AppID is skipped.
     */
    static void logProperties(Logger log, Level l, Properties pList) {
        if (l.intValue() < log.getLevel().intValue())
            return;
        StringBuffer resultBuf = new StringBuffer();
        resultBuf.append("Properties: ");
        for (String pName : pList.stringPropertyNames()) {
            if (pName.equals("AppID"))
                continue;
            resultBuf.append("\n " + pName + "=");
            if (pName.equalsIgnoreCase("password") || pName.equalsIgnoreCase("user"))
                resultBuf.append("********");
            else
                resultBuf.append(pList.getProperty(pName));
        }
        log.log(l, resultBuf.toString());
    }

    /**
     * TrustedConnection is checked first, and an invalid value counts as true; a trusted login
     * uses empty domain, user and password. Otherwise a non-empty user property is used with
     * password and DCA=SAVE. Without a user, an absent DCA or REUSE reuses stored credentials,
     * INIT forces the dialog, and any other value is passed on as a mode.
     */
    private RDSAAuth getAuthentication(String node, Properties plist, String errorMessage) throws SQLException {
        String trustedConnectionString = null;
        boolean trustedConnectionProvided = false;
        boolean trustedConnection = false;

        if (pList != null) {
            trustedConnectionString = pList.getProperty("TrustedConnection");
            if (trustedConnectionString != null) {
                trustedConnectionProvided = true;
                trustedConnectionString = trustedConnectionString.trim();
                if (RDSADriverPropertyInfo.TrustedConnection.testValue(trustedConnectionString))
                    if (trustedConnectionString.equalsIgnoreCase("True") || trustedConnectionString.equalsIgnoreCase("Yes"))
                        trustedConnection = true;
                    else
                        trustedConnection = false;
                else {
                    if (_logger != null)
                        _logger.warning("<" + trustedConnectionString + ">" + " is not a valid " + "value for TrustedConnection. "
                                + "Trusted connection is set to true.");
                    trustedConnection = true;
                }
            }
        }

        if (trustedConnection) {
            if (_logger != null)
                _logger.finest("Using trusted connection.");

            try {
                return new RDSAAuth(node, "", "", "", true);
            } catch (RdsaException rx) {
                throw new SQLException(rx.getMessage(), rx);
            }
        }
        if (plist == null)
            return RDSAAuth.getAuth(node, trustedConnectionProvided, errorMessage);
        if (_logger != null)
            _logger.finest("Searching Properties for \"user\" or \"DCA\" ");
        String domainuser = (String) plist.get("user");
        String dcaMode = (String) plist.get("DCA");

        if (domainuser != null && domainuser.length() != 0) {
            // The split stops at the first slash or backslash: "CORP\bob" gives domain "CORP" and
            // user "bob", and "a/b/c" gives "a" and "b/c".
            String[] splituser = domainuser.split("/|\\\\", 2);
            String d, u;
            if (splituser.length < 2) {
                d = "";
                u = domainuser;
            } else {
                d = splituser[0];
                u = splituser[1];
            }
            String p = ((String) plist.get("password"));
            // A missing password becomes an empty string, so the login proceeds and is left to the
            // server to reject.
            if (p == null) {
                if (_logger != null)
                    _logger.warning("found \"user\" but no \"password\" property ");
                p = "";
            }
            try {
                // RDSAAuth(Node, Domain, User, Password, Trusted)
                RDSAAuth dca = new RDSAAuth(node, d, u, p, false);
                if (_logger != null)
                    _logger.finest("RDSAAuth built from properties:" + dca.toString());
                if (dcaMode != null && dcaMode.equalsIgnoreCase("SAVE")) {
                    if (_logger != null)
                        _logger.finest("DCA=SAVE stores the given user/password ");
                    dca.setStore();
                }
                return dca;
            } catch (RdsaException rx) {
                throw new SQLException(rx.getMessage(), rx);
            }
        }
        if (dcaMode == null) {
            if (_logger != null)
                _logger.finest(" Default: Reuse dca file ");
            return RDSAAuth.getAuth(node, trustedConnectionProvided, errorMessage);
        }
        if (dcaMode.equalsIgnoreCase("INIT")) {
            if (_logger != null)
                _logger.finest("DCA=INIT, force the interactive dialog ");
            return RDSAAuth.getAuthInteractively(node, errorMessage);
        }
        if (dcaMode.equalsIgnoreCase("REUSE")) {
            if (_logger != null)
                _logger.finest("DCA=REUSE ");
            return RDSAAuth.getAuth(node, trustedConnectionProvided, errorMessage);
        }
        if (_logger != null)
            _logger.finest("DCA=" + dcaMode);
        return RDSAAuth.getAuth(node, dcaMode, trustedConnectionProvided, errorMessage);
    }

    public void loadRDSALibrary() throws RdsaException, UnsatisfiedLinkError {
        NativeRDSA.loadLibrary(_logger);
    }

    /**
     * When the object is garbage collected, the log handlers are closed as well.
     */
    @Override
    public void finalize() {
        closeLogging();
    }

    /**
     * Every handler is closed, but none is removed. For a PrintWriterHandler the level is also set
     * to OFF, so later records are not sent to the closed writer.
     */
    public void closeLogging() {
        if (_logger == null)
            return;
        _logger.info("Close Logging");
        for (Handler h : _logger.getHandlers())
            if (h instanceof PrintWriterHandler) {
                h.close();
                _logger.setLevel(Level.OFF);
            } else
                h.close();
    }

    public String removeSensitiveInfo(String inputString, String keyword, boolean deleteAll) {
        // Masks or removes the value following the first occurrence of the keyword
        int keywordIndex = inputString.indexOf(keyword);
        if (keywordIndex < 0)
            // keyword not present, nothing to remove
            return inputString;

        // General retrieval of sensitive data
        String sensitiveData = "";
        String replacementString = "********";

        int startPos = 0;

        // The semicolon search starts at the keyword, so it ends this entry rather than an earlier
        // one.
        int endPos = inputString.indexOf(';', keywordIndex);

        // With "User=a;Password=x;Mode=1" and keyword "Password", deleteAll removes "Password=x;",
        // leaving "User=a;Mode=1". Without deleteAll, the value "x" runs from after '=' to before
        // ';' and is replaced by the mask.
        if (deleteAll) {
            startPos = keywordIndex;
            if (endPos < 0)
                endPos = inputString.length();
            else
                endPos = endPos + 1;
            replacementString = "";
        } else {
            startPos = inputString.indexOf('=', keywordIndex) + 1;
            if (endPos < 0)
                // no semicolon found, keyword is probably the last property
                // -> take the value up to end of string
                endPos = inputString.length();
        }
        sensitiveData = inputString.substring(startPos, endPos);

        // deleteAll removes "keyword=...;" entirely, otherwise only the value is masked

        return inputString.replace(sensitiveData, replacementString);

    }

}
