package com.ralvaria.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.DriverPropertyInfo;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * Rules of the driver that need no server.
 */
class DriverRulesTest {

	@Test
	void sqlPatternTranslationAndMatching() {
		SQLPattern p = new SQLPattern("B%_x");
		assertEquals("b[\\w]*.x", p.toString());
		assertTrue(p.hasWildcards());
		assertTrue(p.matches("BIGax"));
		assertTrue(p.matches("bax"));
		assertFalse(p.matches("b-ax"), "% matches word characters only");
		assertFalse(p.matches("bigaxy"), "the whole name must match");
		assertTrue(new SQLPattern(null).matches("any_name"));
		assertFalse(new SQLPattern("tab").hasWildcards());
		assertTrue(new SQLPattern("tab").matches(null));
	}

	@Test
	void acceptsOnlyItsOwnPrefixes() {
		Driver d = Driver.getInstance();
		for (String sig : DriverExtension.MY_SIGNATURES)
			assertTrue(d.acceptsURL(sig + "node/"));
		assertFalse(d.acceptsURL("jdbc:sqlite:x.db"));
		assertFalse(d.acceptsURL("jdbc:pisqlx://node/"));
	}

	@Test
	void propertyInfoNeverEchoesThePassword() throws Exception {
		Properties info = new Properties();
		info.setProperty("user", "bob");
		info.setProperty("password", "secret");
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
		assertEquals(0, Driver.getInstance().getPropertyInfo("jdbc:other://node/", info).length);
	}
}
