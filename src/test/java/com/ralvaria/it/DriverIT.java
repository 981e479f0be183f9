/*
 * Checks that DriverManager picks Driver for each of its URL prefixes, reporting version 1.0 and
 * one property info entry per RDSADriverPropertyInfo value, and that the native library named in
 * PI_RDSA_LIB64 is checked before it loads. The library test starts child JVMs that run main, each
 * with its own environment, because a native library that the test JVM has already loaded would be
 * used as is.
 */
package com.ralvaria.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import com.ralvaria.jdbc.Driver;
import com.ralvaria.jdbc.RDSADriverPropertyInfo;

/**
 * The driver as DriverManager hands it out, and the loading of the native library.
 */
class DriverIT {

	@Test
	void driverManagerFindsTheDriverForItsPrefixesWithTheManifestVersion() throws Exception {
		for (String sig : new String[] { "jdbc:pisql://", "jdbc:pi://", "jdbc:piintegrator://", "jdbc:pioledb://",
				"jdbc:pioledbent://" }) {
			java.sql.Driver d = DriverManager.getDriver(sig + "localhost/");
			assertEquals(Driver.class, d.getClass());
			assertEquals(1, d.getMajorVersion());
			assertEquals(0, d.getMinorVersion());
		}
		// No driver accepts any other prefix, so DriverManager throws.
		assertThrows(SQLException.class, () -> DriverManager.getDriver("jdbc:other://localhost/"));
		assertEquals(RDSADriverPropertyInfo.values().length,
				DriverManager.getDriver("jdbc:pisql://localhost/").getPropertyInfo("jdbc:pisql://localhost/", new Properties()).length);
		assertTrue(Driver.showVersionInfo().startsWith("1.0.0."));
	}

	/**
	 * Run in a JVM of its own, where the native library is not loaded yet: connects and prints what
	 * it was told.
	 */
	public static void main(String[] args) {
		try {
			DriverManager.getConnection("jdbc:pisql://localhost/Data Source=.", "alice", "pw");
		} catch (SQLException x) {
			System.out.println(x.getMessage());
		}
	}

	private static String runWithLibrary(String library) throws IOException, InterruptedException {
		// Uses the same java binary and class path as the test JVM, with this class as the main
		// class.
		ProcessBuilder pb = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), DriverIT.class.getName());
		if (library == null)
			pb.environment().remove("PI_RDSA_LIB64");
		else
			pb.environment().put("PI_RDSA_LIB64", library);
		// Error output is merged into standard output so the printed messages are captured;
		// everything is read before waitFor, so the child never blocks on a full pipe.
		Process p = pb.redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		p.waitFor();
		return out;
	}

	@Test
	void nativeLibraryIsCheckedBeforeItLoads() throws Exception {
		assertTrue(runWithLibrary(null).contains("must be provided in the environment variable PI_RDSA_LIB64"));
		Path copy = Files.createTempDirectory(Paths.get("target"), "lib").resolve("librdsawrapper.so");
		Files.copy(Paths.get(System.getenv("PI_RDSA_LIB64")), copy);
		// Data Source=. holds no .db files, so connecting ends with a catalog error, which shows
		// that the copied library loaded and ran.
		assertTrue(runWithLibrary(copy.toAbsolutePath().toString()).contains("Catalog *.db not found in ."),
				"an unchanged copy loads, and the stand-in answers");
		// Adding one byte changes the file, and the check before loading rejects it.
		Files.write(copy, new byte[] { 0 }, StandardOpenOption.APPEND);
		assertTrue(runWithLibrary(copy.toAbsolutePath().toString()).contains("tampered with"));
	}
}
