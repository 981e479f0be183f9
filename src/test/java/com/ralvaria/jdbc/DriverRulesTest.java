/*
 * Unit tests for driver rules that need no server. They cover SQL name patterns, URL prefix
 * acceptance, property info, URL splitting and service-URL building, the provider and stateless
 * choices made from the URL prefix and the properties, and masking of a key in a connection
 * string. Most tests build a DriverExtension through the extension helper. Because the constructor
 * itself throws for some property values, construction is part of what is checked.
 */
package com.ralvaria.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/**
 * Rules of the driver that need no server. DriverExtension loads the native library (the stand-in
 * here) when it is made.
 */
class DriverRulesTest {

	@Test
	void sqlPatternTranslationAndMatching() {
		// % becomes a run of word characters and _ any single character, with the literal text
		// quoted and lowercased. B%_x therefore gives b, [\w]*, an empty literal, . and x.
		SQLPattern p = new SQLPattern("B%_x");
		assertEquals("\\Qb\\E[\\w]*\\Q\\E.\\Qx\\E", p.toString());
		assertTrue(p.hasWildcards());
		// BIGax matches: b, then IG for %, a for _, then x, with case ignored.
		assertTrue(p.matches("BIGax"));
		// In bax, % matches nothing and a fills _.
		assertTrue(p.matches("bax"));
		assertFalse(p.matches("b-ax"), "% matches word characters only");
		assertFalse(p.matches("bigaxy"), "the whole name must match");
		// A null pattern matches any name, and the plain pattern tab accepts a null name.
		assertTrue(new SQLPattern(null).matches("any_name"));
		assertFalse(new SQLPattern("tab").hasWildcards());
		assertTrue(new SQLPattern("tab").matches(null));
	}

	@Test
	void acceptsOnlyItsOwnPrefixes() {
		Driver d = Driver.getInstance();
		// Each prefix in MY_SIGNATURES must be accepted when followed by a host.
		for (String sig : DriverExtension.MY_SIGNATURES)
			assertTrue(d.acceptsURL(sig + "node/"));
		assertFalse(d.acceptsURL("jdbc:sqlite:x.db"));
		// A prefix that only resembles one of the driver's own is refused.
		assertFalse(d.acceptsURL("jdbc:pisqlx://node/"));
	}

	@Test
	void propertyInfoNeverEchoesThePassword() throws Exception {
		Properties info = new Properties();
		info.setProperty("user", "bob");
		info.setProperty("password", "secret");
		// There is one entry per RDSADriverPropertyInfo constant: the user value is kept and the
		// password entry comes back empty.
		DriverPropertyInfo[] props = Driver.getInstance().getPropertyInfo("jdbc:pisql://node/", info);
		assertEquals(RDSADriverPropertyInfo.values().length, props.length);
		for (DriverPropertyInfo p : props) {
			if (p.name.equals("user"))
				assertEquals("bob", p.value);
			if (p.name.equals("password"))
				assertEquals("", p.value);
			if (p.name.equals("LogLevel"))
				assertEquals(6, p.choices.length);
		}
		// A URL the driver does not accept gets an empty array rather than null.
		assertEquals(0, Driver.getInstance().getPropertyInfo("jdbc:other://node/", info).length);
	}

	private static Properties props(String name, Object value) {
		Properties p = new Properties();
		p.put(name, value);
		return p;
	}

	private static DriverExtension extension(String url, Properties p) throws Exception {
		return new DriverExtension(Driver.getInstance(), url, p, null);
	}

	@Test
	void urlSplitAndDasUrl() throws Exception {
		DriverExtension de = extension("jdbc:pisql://node1/Data Source=x", new Properties());
		// splitUrl drops the prefix and splits at the slash after the host. Without a slash the
		// second part is empty.
		assertArrayEquals(new String[] { "node1", "Data Source=x" }, de.splitUrl("jdbc:pisql://node1/Data Source=x"));
		assertArrayEquals(new String[] { "node1", "" }, de.splitUrl("jdbc:pisql://node1"));
		// providerbase is the part after the host with a semicolon appended.
		assertEquals("Data Source=x;", de.providerbase);
		// getDASurl takes protocol:port. Https/Soap gives an https address and nettcp a net.tcp
		// one, matched regardless of case. An unknown protocol falls back to net.tcp, and a value
		// without a port gives an empty string.
		assertEquals("https://node1:5461/DataAccessServer/Query", de.getDASurl("Https/Soap:5461"));
		assertEquals("net.tcp://node1:5462/DataAccessServer/Query", de.getDASurl("nettcp:5462"));
		assertEquals("net.tcp://node1:5462/DataAccessServer/Query", de.getDASurl("Other:99"), "unknown protocol");
		assertEquals("", de.getDASurl("NetTcp"));
		// The path segment follows the URL prefix.
		assertEquals("https://node1:5461/PIIntegrator/Query",
				extension("jdbc:piintegrator://node1/", new Properties()).getDASurl("Https/Soap:5461"));
	}

	@Test
	void providerChoice() throws Exception {
		// Without a Provider property the pisql prefix gets its default. An explicit value is kept
		// as given, a TEST prefix is stripped, and any other value throws.
		assertEquals("PIOLEDB", extension("jdbc:pisql://n/", new Properties()).provider);
		assertEquals("pioledbent", extension("jdbc:pisql://n/", props("Provider", "pioledbent")).provider);
		assertEquals("foo", extension("jdbc:pisql://n/", props("Provider", "TESTfoo")).provider);
		SQLException x = assertThrows(SQLException.class,
				() -> extension("jdbc:pisql://n/", props("Provider", "other")));
		assertEquals("Wrong value in Provider property", x.getMessage());
		assertEquals("PIOLEDBENT", extension("jdbc:pi://n/", props("Provider", "TESTfoo")).provider,
				"only the first prefix takes the property");
		assertEquals("PIIntegratorBA", extension("jdbc:piintegrator://n/", new Properties()).provider);
		// A UUID-typed AppID switches the integrator provider, while a String AppID leaves the
		// default in place.
		assertEquals("PIIntegratorSAP", extension("jdbc:piintegrator://n/",
				props("AppID", new UUID(-5225395498492014653L, -7636077539122398686L))).provider);
		assertEquals("PIIntegratorBA", extension("jdbc:piintegrator://n/",
				props("AppID", "b77baa7a-bd75-4fc3-9607-33ef93453a22")).provider, "a String AppID does not count");
	}

	@Test
	void statelessChoice() throws Exception {
		// Stateless defaults by prefix: off for pisql and on for piintegrator. StatelessConnection
		// overrides it with yes or no, trimmed and case-insensitive, and any other value keeps the
		// default.
		assertEquals(false, extension("jdbc:pisql://n/", new Properties()).getStateless());
		assertEquals(true, extension("jdbc:piintegrator://n/", new Properties()).getStateless());
		assertEquals(true, extension("jdbc:pisql://n/", props("StatelessConnection", " yes ")).getStateless());
		assertEquals(false, extension("jdbc:piintegrator://n/", props("StatelessConnection", "No")).getStateless());
		assertEquals(true, extension("jdbc:piintegrator://n/", props("StatelessConnection", "maybe")).getStateless(),
				"an invalid value leaves the provider type's default");
	}

	@Test
	void removeSensitiveInfo() throws Exception {
		DriverExtension de = extension("jdbc:pisql://n/", new Properties());
		// The value after the key, up to the next semicolon, is replaced by eight asterisks. With
		// true, the whole key=value part and its separator are removed instead. A string without
		// the key is returned unchanged.
		assertEquals("PWD=********;X=1", de.removeSensitiveInfo("PWD=abc;X=1", "PWD", false));
		assertEquals("X=1", de.removeSensitiveInfo("PWD=abc;X=1", "PWD", true));
		assertEquals("A=1;PWD=********", de.removeSensitiveInfo("A=1;PWD=abc", "PWD", false));
		assertEquals("A=1", de.removeSensitiveInfo("A=1", "PWD", true));
	}
}
