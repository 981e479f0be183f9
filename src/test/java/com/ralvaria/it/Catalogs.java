/*
 * Creates, once per JVM, a temporary folder of three empty SQLite catalog files, fills them by
 * running SCRIPT through the driver, and opens connections to that folder. The folder field is the
 * shared state: every connect overload calls folder(), so whichever test connects first does the
 * setup. url() builds the connection string that both the setup and the tests use.
 */
package com.ralvaria.it;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Properties;

/**
 * Test data: a folder of catalogs for the stand-in, made through the driver itself from empty
 * SQLite files, and connections to it as alice (see RDSA_STUB_USERS in the pom).
 */
final class Catalogs {

	/**
	 * Runs as a single executeUpdate, so the statements are separated only by semicolons; each one
	 * names its catalog as a prefix that matches one of the .db files made in folder().
	 */
	static final String SCRIPT = "CREATE TABLE app.customers(id INTEGER PRIMARY KEY, name VARCHAR(40) NOT NULL);"
			+ "CREATE TABLE app.orders(id INTEGER PRIMARY KEY, customer INTEGER REFERENCES customers(id) ON DELETE CASCADE, total DOUBLE);"
			+ "CREATE UNIQUE INDEX app.customer_names ON customers(name);"
			+ "CREATE INDEX app.order_totals ON orders(total DESC);"
			+ "CREATE TABLE app.procedures(name TEXT, text TEXT);"
			+ "INSERT INTO app.procedures VALUES ('orders_over', 'SELECT id, total FROM orders WHERE total > :min');"
			+ "INSERT INTO app.customers VALUES (1, 'ann'), (2, 'bob');"
			+ "INSERT INTO app.orders VALUES (7, 1, 99.5), (8, 2, 5);"
			+ "CREATE TABLE samples.vals(id INTEGER PRIMARY KEY, name TEXT, wide NVARCHAR(20), amount REAL, at TIMESTAMP, t TIME, ok BOOLEAN);"
			+ "INSERT INTO samples.vals VALUES (1, 'one', 'ünï€', 1.5, '2024-01-02 03:04:05.678', '13:05:00', 1),"
			+ " (2, NULL, NULL, NULL, NULL, NULL, NULL);"
			+ "CREATE TABLE samples.\"sales.items\"(id INTEGER PRIMARY KEY, price DOUBLE);"
			+ "CREATE VIEW samples.cheap AS SELECT * FROM \"sales.items\" WHERE price < 10;"
			+ "INSERT INTO samples.\"sales.items\" VALUES (1, 5), (2, 50);"
			+ "CREATE TABLE pisystem.piproductversion(item TEXT, version TEXT);"
			+ "INSERT INTO pisystem.piproductversion VALUES ('PIOLEDB', '3.4.5');";

	private static Path folder;

	/**
	 * A new folder of the catalogs app, pisystem and samples, the first time it is asked for.
	 */
	static synchronized Path folder() throws Exception {
		// Being synchronized with this null check, the setup runs once even when tests ask for it
		// at the same time.
		if (folder == null) {
			Path f = Files.createTempDirectory(Paths.get("target"), "catalogs").toAbsolutePath();
			for (String cat : new String[] { "app", "pisystem", "samples" })
				Files.createFile(f.resolve(cat + ".db"));
			// Uses url(f, "") rather than connect(), which would call folder() again while folder
			// is still null.
			try (Connection c = DriverManager.getConnection(url(f, ""), "alice", "pw");
					Statement s = c.createStatement()) {
				s.executeUpdate(SCRIPT);
			}
			// Set only after the script succeeds, so a failed setup is tried again on the next
			// call.
			folder = f;
		}
		return folder;
	}

	static String url(Path folder, String more) {
		// With more set to "Initial Catalog=app", this gives the folder path, a semicolon, then
		// Initial Catalog=app.
		return "jdbc:pisql://localhost/Data Source=" + folder + ";" + more;
	}

	static Connection connect() throws Exception {
		return connect("", "alice", "pw");
	}

	static Connection connect(String more, String user, String password) throws Exception {
		return DriverManager.getConnection(url(folder(), more), user, password);
	}

	static Connection connect(String more, Properties info) throws Exception {
		return DriverManager.getConnection(url(folder(), more), info);
	}

	static Properties props(String... pairs) {
		Properties p = new Properties();
		// Reads the arguments as key, value, key, value; props() with no arguments gives an empty
		// Properties.
		for (int i = 0; i < pairs.length; i += 2)
			p.setProperty(pairs[i], pairs[i + 1]);
		return p;
	}

	private Catalogs() {
	}
}
