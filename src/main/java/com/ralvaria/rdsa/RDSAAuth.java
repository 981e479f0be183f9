package com.ralvaria.rdsa;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * RDSA authentication
 * 
 */
public class RDSAAuth implements Serializable
{
	/**
	 * Saved .dca files hold this class in serialized form. Changing this value makes every saved
	 * file fail to load, and getAuth then falls back as if no file existed.
	 */
	static final long serialVersionUID = 1100241;
	static String homedir = System.getProperty("user.home")
							+ System.getProperty("file.separator");
	private String remoteNode;     // Name of DAS (the owner of this authentication) 
	private String domain;         // User's NT domain ("" for untrusted)
	private String user;           // User's NT user  ("" for untrusted)
	private byte[] password;       // User's NT password ("" for untrusted)
	private boolean isTrustedConnection = false; // Whether peer credentials are used for authentication
	private static boolean store = false; // Whether password is stored locally (for UL / DL)

	private static final String AUTHFILE_EXTENSION = ".dca";

	/**
	 * Only the AESCrypt result of the UTF-8 bytes is kept, so no field ever holds the plain text.
	 * A null password throws at getBytes.
	 */
	private byte[] getEncryptedPassword(String password) throws RdsaException {
		byte[] bt = password.getBytes(Charset.forName("UTF-8"));
		return AESCrypt.encrypt(bt);
	}

	/**
	 * A null domain becomes "" and a null node becomes "localhost". The user name is stored as
	 * given.
	 */
	public RDSAAuth(String node, String domainName, String userName, String plainPassword, boolean trusted) throws
			RdsaException {
		isTrustedConnection = trusted;

		if (domainName == null)
			domain = "";
		else
			domain = domainName;

		user = userName;
		password = getEncryptedPassword(plainPassword);

		if (node == null)
			remoteNode = "localhost";
		else
			remoteNode = node;
	}

	/**
	 * Returns the qualified form, e.g. domain "CORP" and user "bob" give "CORP\bob". With an empty
	 * domain it returns the bare user name.
	 */
	public String getUser() {
		if (domain.length() == 0)
			return user;
		else
			return domain + "\\" + user;
	}

	public boolean getIsTrustedConnection() {
		return isTrustedConnection;
	}

	public String remoteNode() {
		return remoteNode;
	}

	/**
	 * Returns the encrypted bytes, not plain text, and hands out the internal array itself.
	 */
	byte[] getPassword() {
		return password;
	}

	/**
	 * get DAS authentication, logon locally (UL/DL).
	 * @param node DAS name
	 * @param trustedConnProvided whether user provided the trusted connection flag
	 * @param errorMessage For autentication dialog showing previous error information (pass null or empty string if no error occurs)
	 * @return the login information, null if the authentication dialog is canceled.
	 */
	public static RDSAAuth getAuth(String node, boolean trustedConnProvided, String errorMessage) {
		if (node == null || node.length() == 0)
			node = "localhost";

		try {
			// The file is the home directory, the upper-cased node and ".dca", e.g. "srv1" reads
			// "SRV1.dca". Node names differing only in case share one file.
			return activateAuth(homedir + node.toUpperCase()
					+ AUTHFILE_EXTENSION);
		} catch (Exception e) {
			// Any failure to read the file lands here, whether it is missing, corrupt or holds the
			// wrong class. Without the caller's trusted flag, a trusted-connection object with
			// empty credentials is returned. The dialog is used only if building it fails.
			if (!trustedConnProvided) {
				try {
					return new RDSAAuth(node, "", "", "", true);
				} catch (RdsaException rex) {
					return getAuthInteractively(node, errorMessage);
				}
			} else {
				return getAuthInteractively(node, errorMessage);
			}
		}
	}

	/**
	 * Fetch DAS authentication, logon locally (UL/DL).
	 * 
	 * @param dasName DAS name
	 * @param errorMessage For autentication dialog showing previous error information (pass null or empty string if no error occurs)
	 * @return the login information, null if the authentication dialog is canceled.
	 */
	public static RDSAAuth getAuthInteractively(String dasName, String errorMessage) {
		if (dasName == null || dasName.length() == 0)
			dasName = "localhost";

		RDSAAuth auth = null;
		final AuthDlgWindow dlg = new AuthDlgWindow();
		dlg.init(dasName);
		boolean canceled = false;
		// Shows the dialog again until an object is built. Only cancelling returns null.
		while (auth == null) {
			if (errorMessage != null && !errorMessage.equals(""))
				dlg.showErrorMessage(errorMessage);
			canceled = dlg.showModal();
			if (canceled) {
				// A dialog left undisposed keeps the AWT thread, and with it the JVM, alive.
				dlg.dispose();
				return null;
			} else {
				try {
					// The flag is static, so this choice applies to every instance until
					// passivateAuth resets it.
					store = dlg.store;
					auth = new RDSAAuth(dasName, dlg.domainName, dlg.userName, dlg.password,
							false);
				} catch (RdsaException e) {
					System.out.println(e.getMessage());
				}
			}
			dlg.dispose();
		}
		return auth;
	}

	public void save() {
		passivateAuth(this);
	}

	/**
	 * activate authentication from file
	 * 
	 * @param path
	 *            file absolute path
	 * @return RDSAAuth object, incl. DAS name and login information
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	private static RDSAAuth activateAuth(String path) throws IOException,
			ClassNotFoundException {
		// deserialize the stored authentication
		FileInputStream fi = new FileInputStream(path);
		// Only RDSAAuth and byte[] ("[B") may be resolved. Any other class in the stream is
		// rejected before it is instantiated.
		ObjectInputStream si = new ObjectInputStream(fi) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc)
					throws IOException, ClassNotFoundException {
				String name = desc.getName();
				if (!name.equals(RDSAAuth.class.getName()) && !name.equals("[B"))
					throw new InvalidClassException(name, "unexpected class in authentication file");
				return super.resolveClass(desc);
			}

			@Override
			protected Class<?> resolveProxyClass(String[] interfaces)
					throws IOException, ClassNotFoundException {
				// Proxy classes are always rejected.
				throw new InvalidClassException("proxy", "unexpected class in authentication file");
			}
		};

		// read the DAS Login authentication
		RDSAAuth dca = (RDSAAuth) si.readObject();

		si.close();
		fi.close();
		return dca;
	}

	private static void passivateAuth(RDSAAuth dca) {
		try {
			// Saving resets the static store flag for all instances.
			store = false;
			String nodeName = dca.remoteNode;
			File fp = new File(homedir + nodeName.toUpperCase()
					+ AUTHFILE_EXTENSION);
			FileOutputStream fo = new FileOutputStream(fp);
			ObjectOutputStream so = new ObjectOutputStream(fo);
			so.writeObject(dca);
			so.flush();
			so.close();
			fo.close();
			// Removes read access for everyone, then grants it to the owner only. Where the file
			// system supports it, only the owner can read the file.
			boolean result = fp.setReadable(false, false);
			result = fp.setReadable(true, true);
			assert result;
		} catch (IOException e) {
			System.out.println(e.getMessage());
		}
	}

	/**
	 * This function is for troubleshooting
	 * @return string representation of the authentication information
	 */
	@Override
	public String toString() {
		// Shows node and domain only; the user name and password are masked.
		StringBuffer sb = new StringBuffer();
		sb.append("RDSAAuth[");
		sb.append(remoteNode + "\\");
		sb.append(domain + "/********/");
		sb.append("********");
		sb.append(" ]" + "\n");
		return sb.toString();
	}

	/**
	 * compare whether two authentication are equal or not
	 * 
	 * @param other
	 *            object to be compared
	 * @return equal or not
	 */
	public boolean equals(RDSAAuth other) {
		// This is an overload, not an override of Object.equals. Names compare case-insensitively,
		// password bytes exactly.
		if (remoteNode.equalsIgnoreCase(other.remoteNode)
				&& domain.equalsIgnoreCase(other.domain)
				&& user.equalsIgnoreCase(other.user)) {
			return Arrays.equals(password, other.password);
		} 
		return false;
	}

	/**
	 * Reads the given path instead of deriving one from the node. The node is used only for the
	 * fallbacks.
	 */
	public static RDSAAuth getAuth(String node, String path, boolean trustedConnProvided, String errorMessage) {
		if (node == null) node = "localhost";
		if (node.length() == 0) node = "localhost";
		
		try {
			return activateAuth(path);
		} catch (Exception e) {
			if (!trustedConnProvided) {
				try {
					return new RDSAAuth(node, "", "", "", true);
				} catch (RdsaException rex) {
					return getAuthInteractively(node, errorMessage);
				}
			} else {
				return getAuthInteractively(node, errorMessage);
			}
		}
	}

	/**
	 * set flag about whether local password should be kept.
	 */
	public void setStore() {
		// Static, so this affects every instance.
		store = true;
	}

	/**
	 * get flag about whether local password should be kept.
	 */
	public boolean getStore() {
		return store;
	}
}
