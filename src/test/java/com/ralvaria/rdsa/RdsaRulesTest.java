/*
 * Unit tests for the rdsa layer that need no server. They check how Parameters builds value rows,
 * how RDSAChannel reads Command Timeout from a provider string, and that AESCrypt round-trips data
 * and rejects malformed input.
 */
package com.ralvaria.rdsa;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * Rules of the rdsa layer that need no server.
 */
class RdsaRulesTest {

	@Test
	void parameterRowsCopyThePreviousRowAndPadMissingIndexes() {
		Parameters p = new Parameters();
		assertNull(p.getArray2(), "no value set");
		// Setting index 3 first makes the row three wide, padded with null at 1 and 2. The next
		// addSet starts a row that copies this one, so setting 1 leaves "c" in place.
		p.addObject(3, "c");
		p.addSet();
		p.addObject(1, "a");
		p.addSet(); // a trailing addSet adds no row
		assertEquals(2, p.getRows());
		assertEquals(3, p.getCols());
		assertArrayEquals(new Object[][] { { null, null, "c" }, { "a", null, "c" } }, p.getArray2());
	}

	@Test
	void commandTimeoutIsReadFromTheProviderString() throws Exception {
		// The channel's no-argument constructor is reached through reflection with setAccessible,
		// so the parser can be tried on a bare channel.
		Constructor<RDSAChannel> c = RDSAChannel.class.getDeclaredConstructor();
		c.setAccessible(true);
		RDSAChannel channel = c.newInstance();
		// The string is split on semicolons, and the key is matched ignoring case and surrounding
		// spaces before the value is parsed as an int. A longer key, a non-numeric value or a
		// missing key gives -1.
		channel.setCommandTimeOut("Data Source=x; Command Timeout = 30;Other=1");
		assertEquals(30, channel.getCommandTimeOut());
		channel.setCommandTimeOut("Command TimeoutX=5");
		assertEquals(-1, channel.getCommandTimeOut());
		// Only the first part holding the key is read, so abc gives -1 even though a later part
		// holds 7.
		channel.setCommandTimeOut("command timeout=abc; Command Timeout=7");
		assertEquals(-1, channel.getCommandTimeOut(), "only the first part with the key counts");
		channel.setCommandTimeOut("Data Source=x");
		assertEquals(-1, channel.getCommandTimeOut());
	}

	@Test
	void aesRoundTripAndCorruptInput() throws Exception {
		byte[] plain = "secret pw".getBytes(StandardCharsets.UTF_8);
		byte[] encrypted = AESCrypt.encrypt(plain);
		assertFalse(new String(encrypted, StandardCharsets.ISO_8859_1).contains("secret"));
		assertArrayEquals(plain, AESCrypt.decrypt(encrypted));
		// Three bytes are not valid ciphertext and must raise RdsaException.
		assertThrows(RdsaException.class, () -> AESCrypt.decrypt(new byte[] { 1, 2, 3 }));
	}
}
