/*
 * Checks signing in to the test catalogs through DriverManager and through Driver directly: user
 * and password, trusted connections, ProtocolOrder lists, credentials saved to and read from .dca
 * files, the login dialog, log output and refused data sources. Before each test, every .dca file
 * in HOME is deleted, so stored credentials never carry over between tests. The dialog test
 * connects on another thread, because the modal dialog blocks the thread that connects, and drives
 * it from the test thread through answerDialog and find, which look components up by the names
 * that AuthDlgWindow.init gives them.
 */
package com.ralvaria.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.EnumSet;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.ralvaria.jdbc.Driver;

/**
 * Signing in: user and password, trusted, the protocol order, stored credentials, the login
 * dialog, logging, and the data sources the stand-in refuses.
 */
class ConnectIT {

	/** user.home, set by the pom for the .dca files */
	private static final Path HOME = Paths.get(System.getProperty("user.home"));

	@BeforeEach
	void noStoredCredentials() throws Exception {
		// Without this, newDirectoryStream would throw on a run where HOME does not exist yet.
		Files.createDirectories(HOME);
		try (var files = Files.newDirectoryStream(HOME, "*.dca")) {
			for (Path p : files)
				Files.delete(p);
		}
	}

	private static String user(Connection c) throws SQLException {
		// Gives the name the connection signed in with; storedCredentials shows that it is empty
		// for a trusted connection.
		return c.getMetaData().getUserName();
	}

	@Test
	void userAndPassword() throws Exception {
		try (Connection c = Catalogs.connect("", "CORP\\bob", "secret")) {
			assertEquals("CORP\\bob", user(c));
			assertFalse(c.isClosed());
		}
		SQLException x = assertThrows(SQLException.class, () -> Catalogs.connect("", "alice", "wrong"));
		assertTrue(x.getMessage().contains("Login failed for user 'alice'"), x.getMessage());
	}

	@Test
	void trustedConnection() throws Exception {
		// No user or password is given; without an Initial Catalog the connection opens on app.
		try (Connection c = Catalogs.connect("", Catalogs.props("TrustedConnection", "true"))) {
			assertEquals("app", c.getCatalog());
		}
	}

	@Test
	void protocolOrder() throws Exception {
		// Entries are protocol:port, separated by commas with optional spaces; this list connects.
		try (Connection c = Catalogs.connect("", Catalogs.props("user", "alice", "password", "pw", "ProtocolOrder",
				"Https/Soap:1234, NetTcp:5462"))) {
			assertEquals("app", c.getCatalog());
		}
		// Every entry fails here, and the error collects one message per entry followed by a
		// summary line.
		SQLException x = assertThrows(SQLException.class, () -> Catalogs.connect("", Catalogs.props("user", "alice",
				"password", "pw", "ProtocolOrder", "NetTcp:1,Https/Soap:2,Carrier:3")));
		assertTrue(x.getMessage().contains("Connection to net.tcp://localhost:1/DataAccessServer/Query failed"), x.getMessage());
		assertTrue(x.getMessage().contains("Connection to https://localhost:2/DataAccessServer/Query failed"), x.getMessage());
		assertTrue(x.getMessage().contains("Carrier is not a valid protocol name"), x.getMessage());
		assertTrue(x.getMessage().contains("Could not connect using none of the specified protocols."));
	}

	@Test
	void storedCredentials() throws Exception {
		String url = "jdbc:pisql://127.0.0.1/Data Source=" + Catalogs.folder();
		// DCA=SAVE writes the given credentials to a file; only the file matters, so the
		// connection is closed at once.
		DriverManager.getConnection(url, Catalogs.props("user", "CORP\\bob", "password", "secret", "DCA", "SAVE")).close();
		// The file is named after the host part of the URL, followed by .dca.
		Path dca = HOME.resolve("127.0.0.1.dca");
		// Reading POSIX permissions needs a file system that supports them.
		assertEquals(EnumSet.of(PosixFilePermission.OWNER_READ, PosixFilePermission.OWNER_WRITE),
				Files.getPosixFilePermissions(dca));
		// ISO-8859-1 turns every byte into one char, so any file content decodes and can be
		// searched for the plain password.
		assertFalse(new String(Files.readAllBytes(dca), "ISO-8859-1").contains("secret"));
		// With no user and no DCA property, the credentials come from the file named after the
		// host.
		try (Connection c = DriverManager.getConnection(url, Catalogs.props())) {
			assertEquals("CORP\\bob", user(c), "read from the .dca file");
		}
		Path moved = Files.move(dca, HOME.resolve("elsewhere.dca"));
		// A DCA value that is a path reads that file instead of the one named after the host.
		try (Connection c = DriverManager.getConnection(url, Catalogs.props("DCA", moved.toString()))) {
			assertEquals("CORP\\bob", user(c));
		}
		// REUSE with no file at the host's name falls back to a trusted connection, whose user
		// name is empty.
		try (Connection c = DriverManager.getConnection(url, Catalogs.props("DCA", "REUSE"))) {
			assertEquals("", user(c), "without the file: a trusted connection");
		}
		// Three bytes cannot be decrypted, yet the connection still opens, as a trusted one.
		Files.write(moved, new byte[] { 1, 2, 3 });
		try (Connection c = DriverManager.getConnection(url, Catalogs.props("DCA", moved.toString()))) {
			assertEquals("", user(c), "a corrupt file: a trusted connection");
		}
	}

	private static <T extends Component> T find(Container c, Class<T> type, String name) {
		// Searches depth first and matches a component by its name or, for buttons, by its label,
		// so the OK and Cancel buttons are found by their text; returns null when nothing matches.
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && (name.equals(child.getName())
					|| child instanceof AbstractButton && name.equals(((AbstractButton) child).getText())))
				return type.cast(child);
			if (child instanceof Container) {
				T found = find((Container) child, type, name);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/**
	 * Waits for the login dialog, checks that it fits the screen, then fills it on the event thread
	 * and presses the button.
	 * 
	 * @return the error text it showed
	 */
	private static String answerDialog(String user, String password, boolean store, String button) throws Exception {
		JDialog dialog = null;
		// Polls every 100 ms, at most 100 times, so it waits about ten seconds for the dialog.
		for (int i = 0; dialog == null && i < 100; i++) {
			// A window counts as showing while its constructor runs, before it is displayable.
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && w.isDisplayable())
					dialog = (JDialog) w;
			Thread.sleep(100);
		}
		JDialog d = dialog;
		// Arrays, because the lambda below can only capture effectively final variables.
		String[] shown = new String[2]; // the title and the error
		boolean[] fits = new boolean[1];
		// Reads and sets the Swing components on the event thread; doClick hides the modal dialog,
		// which lets the connecting thread go on.
		SwingUtilities.invokeAndWait(() -> {
			shown[0] = d.getTitle();
			shown[1] = find(d, JLabel.class, "error").getText();
			fits[0] = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
					.getDefaultConfiguration().getBounds().contains(d.getBounds());
			find(d, JTextComponent.class, "user").setText(user);
			find(d, JTextComponent.class, "password").setText(password);
			find(d, AbstractButton.class, "store").setSelected(store);
			find(d, AbstractButton.class, button).doClick();
		});
		// The title comes from "Log in to " plus the DAS name, so it holds the host of the URL.
		assertTrue(shown[0].contains("localhost"), shown[0]);
		assertTrue(fits[0], "the dialog lies within the screen");
		return shown[1];
	}

	@Test
	void loginDialog() throws Exception {
		// DCA=INIT with no stored file leads to the login dialog.
		CompletableFuture<Connection> login = CompletableFuture
				.supplyAsync(() -> connectOrNull(Catalogs.props("DCA", "INIT")));
		answerDialog("alice", "wrong", true, "OK");
		// The wrong password makes the driver show the dialog again, now with the failure text in
		// its error label, which this second answer returns.
		String error = answerDialog("alice", "pw", true, "OK");
		assertTrue(error.contains("Login failed for user 'alice'") && error.contains("none of the specified protocols."),
				error);
		try (Connection c = login.get(20, TimeUnit.SECONDS)) {
			assertEquals("alice", user(c));
		}
		// The store box was checked, so the credentials typed in are saved under the host's name.
		assertTrue(Files.exists(HOME.resolve("LOCALHOST.dca")), "the store box saves what was typed");

		CompletableFuture<Connection> cancelled = CompletableFuture
				.supplyAsync(() -> connectOrNull(Catalogs.props("DCA", "INIT")));
		answerDialog("", "", false, "Cancel");
		ExecutionException x = assertThrows(ExecutionException.class, () -> cancelled.get(20, TimeUnit.SECONDS));
		// connectOrNull wraps the SQLException in a RuntimeException, and the future wraps that in
		// an ExecutionException, hence the two getCause calls.
		assertEquals("You must specify credentials to connect.", x.getCause().getCause().getMessage());
		// Cancel must dispose of the dialog, not only hide it.
		for (Window w : Window.getWindows())
			assertFalse(w.isDisplayable(), "a dialog left after Cancel keeps the JVM alive");
	}

	private static Connection connectOrNull(java.util.Properties p) {
		// Wraps checked exceptions in a RuntimeException so the call fits supplyAsync's Supplier.
		try {
			return Catalogs.connect("", p);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	void logging() throws Exception {
		Path log = Files.createTempFile(Paths.get("target"), "driver", ".log");
		// LogLevel 5 with LogFile writes to that file, and the password from the URL properties
		// must not appear in it.
		Catalogs.connect("", Catalogs.props("user", "alice", "password", "pw", "LogLevel", "5", "LogFile",
				log.toString())).close();
		String text = Files.readString(log);
		assertTrue(text.contains("New Connection : jdbc:pisql://localhost/"), text);
		assertFalse(text.contains("password=pw"));

		StringWriter out = new StringWriter();
		// The three-argument connect sends log records to the given PrintWriter through
		// PrintWriterHandler; at LogLevel 2, INFO records appear and FINEST ones do not.
		new Driver().connect(Catalogs.url(Catalogs.folder(), ""), Catalogs.props("user", "alice", "password", "pw",
				"LogLevel", "2"), new PrintWriter(out)).close();
		assertTrue(out.toString().contains("INFO: New Connection : jdbc:pisql://localhost/"), out.toString());
		assertFalse(out.toString().contains("FINEST"));
	}

	@Test
	void dataSourcesTheStandInRefuses() throws Exception {
		// The message is checked for SQLOLEDB, not for the TESTSQLOLEDB value that was passed.
		SQLException x = assertThrows(SQLException.class,
				() -> Catalogs.connect("", Catalogs.props("user", "alice", "password", "pw", "Provider", "TESTSQLOLEDB")));
		assertTrue(x.getMessage().contains("Provider SQLOLEDB is not served"), x.getMessage());
		x = assertThrows(SQLException.class, () -> DriverManager.getConnection(
				"jdbc:pisql://localhost/Data Source=/no/such/folder", "alice", "pw"));
		assertTrue(x.getMessage().contains("Data Source /no/such/folder is no folder"), x.getMessage());
		x = assertThrows(SQLException.class, () -> Catalogs.connect("Initial Catalog=nope", "alice", "pw"));
		assertTrue(x.getMessage().contains("Catalog nope not found"), x.getMessage());
		// A host with no server behind it fails with an error naming the https URL on port 5461.
		x = assertThrows(SQLException.class, () -> DriverManager.getConnection(
				"jdbc:pisql://elsewhere.example/Data Source=" + Catalogs.folder(), "alice", "pw"));
		assertTrue(x.getMessage().contains("No data access server answers at https://elsewhere.example:5461/"), x.getMessage());
	}
}
