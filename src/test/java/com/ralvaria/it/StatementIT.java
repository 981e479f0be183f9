/*
 * Integration tests that drive JDBC statements, prepared statements, result sets and connections
 * opened through Catalogs.connect. They check typed reads, metadata, update counts, batches,
 * timeouts, cancellation and catalog switching against expected values and exact error messages.
 * Each test opens its own connection in try-with-resources. Each test that creates a table in the
 * samples catalog drops it at the end, so a later run can create it again. Several checks depend
 * on call order: a statement's next query closes its previous result, and closing a statement
 * closes its open result.
 */
package com.ralvaria.it;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Statements and prepared statements against the stand-in.
 */
class StatementIT {

	/** Counts to a billion: runs far longer than the timeouts below. */
	private static final String LONG_QUERY = "SELECT count(*) FROM (WITH RECURSIVE c(x) AS (SELECT 1 UNION ALL"
			+ " SELECT x + 1 FROM c WHERE x < 1000000000) SELECT x FROM c)";

	@Test
	void queryRowsTypedValuesAndMetaData() throws Exception {
		try (Connection c = Catalogs.connect(); Statement s = c.createStatement()) {
			// The columns are listed in a fixed order so the index-based checks below line up with
			// the seven expected JDBC types. ORDER BY id makes the first row the fully populated
			// one and the second the one with nulls.
			ResultSet rs = s.executeQuery("SELECT id, name, wide, amount, at, t, ok FROM samples..vals ORDER BY id");
			ResultSetMetaData md = rs.getMetaData();
			assertEquals(7, md.getColumnCount());
			int[] types = { Types.INTEGER, Types.VARCHAR, Types.NVARCHAR, Types.DOUBLE, Types.TIMESTAMP, Types.TIME,
					Types.BOOLEAN };
			for (int i = 1; i <= 7; i++)
				assertEquals(types[i - 1], md.getColumnType(i), md.getColumnName(i));
			assertEquals("wide", md.getColumnName(3));
			assertEquals("NVARCHAR", md.getColumnTypeName(3));
			// The query names the column amount, yet the upper-case label still resolves to index
			// 4, so findColumn is checked as case-insensitive.
			assertEquals(4, rs.findColumn("AMOUNT"));
			assertTrue(rs.next());
			assertEquals(1, rs.getObject(1));
			assertEquals("one", rs.getString("name"));
			// Non-ASCII text read back from the NVARCHAR column must arrive unchanged.
			assertEquals("ünï€", rs.getString(3));
			assertEquals(1.5, rs.getDouble(4));
			// Epoch milliseconds are compared rather than Timestamp objects, so the fractional
			// .678 part must survive as well as the seconds.
			assertEquals(Timestamp.valueOf("2024-01-02 03:04:05.678").getTime(), rs.getTimestamp(5).getTime());
			assertEquals("13:05:00", rs.getTime(6).toString());
			assertEquals(true, rs.getBoolean(7));
			assertTrue(rs.next());
			// The second row must hold SQL NULL in every column except id, and getObject must
			// report each of them as null.
			for (int i = 2; i <= 7; i++)
				assertNull(rs.getObject(i));
			// getString must also return Java null for SQL NULL, rather than an empty string or
			// the text "null".
			assertNull(rs.getString(2), "SQL NULL as a string");
			assertFalse(rs.next());
			assertFalse(rs.next(), "again after the end");
			rs.close();
			// Once the result is closed, next must throw rather than return false, and the exact
			// message is part of the check.
			SQLException x = assertThrows(SQLException.class, rs::next);
			assertEquals("The result set is closed", x.getMessage());
			ResultSet rs2 = s.executeQuery("SELECT id FROM samples..vals");
			rs2.next();
			// JDBC column indexes start at 1, so index 0 is out of range.
			x = assertThrows(SQLException.class, () -> rs2.getObject(0));
			assertEquals("Column index invalid", x.getMessage());
			assertThrows(SQLException.class, () -> rs2.findColumn("nope"));
			// This query fails, yet it still counts as the statement's next execution: rs2 is
			// expected to be closed afterwards.
			assertThrows(SQLException.class, () -> s.executeQuery("SELECT nothing FROM nowhere"));
			assertTrue(rs2.isClosed(), "the next query closes the previous result");
			ResultSet many = s.executeQuery("WITH RECURSIVE c(x) AS (SELECT 1 UNION ALL SELECT x + 1 FROM c WHERE x < 25)"
					+ " SELECT x FROM c");
			// The query yields 25 rows with a fetch size of 20, so reading goes past the first
			// fetch-size worth of rows. The loop checks each value from 1 to 25 in order, so none
			// may be lost or repeated.
			many.setFetchSize(20);
			int n = 0;
			while (many.next())
				assertEquals(++n, many.getInt(1));
			assertEquals(25, n, "every row, with a fetch size set on the result");
			// s is closed explicitly before the try ends so the test can observe its result set
			// closing with it.
			s.close();
			assertTrue(many.isClosed(), "closing the statement closes its result");
		}
	}

	@Test
	void updatesAndExecute() throws Exception {
		try (Connection c = Catalogs.connect(); Statement s = c.createStatement()) {
			s.executeUpdate("CREATE TABLE samples.counts(n INTEGER)");
			// A multi-row VALUES insert reports one count covering all three rows.
			assertEquals(3, s.executeUpdate("INSERT INTO samples..counts VALUES (1), (2), (3)"));
			// Only 2 and 3 match n > 1, so the update count is 2 and the table becomes 1, 20, 30.
			assertFalse(s.execute("UPDATE samples..counts SET n = n * 10 WHERE n > 1"));
			assertNull(s.getResultSet());
			assertEquals(2, s.getUpdateCount());
			// getUpdateCount hands the count out once, and a second call gives -1.
			assertEquals(-1, s.getUpdateCount(), "run once");
			assertTrue(s.execute("SELECT sum(n) FROM samples..counts"));
			ResultSet rs = s.getResultSet();
			assertTrue(rs.next());
			// The sum is 1 + 20 + 30 = 51, read as a long.
			assertEquals(51L, rs.getLong(1));
			// While a result set is current, the update count is -1, and getMoreResults then
			// reports no further result.
			assertEquals(-1, s.getUpdateCount());
			assertFalse(s.getMoreResults());
			s.executeUpdate("DROP TABLE samples..counts");
		}
	}

	@Test
	void statementBatch() throws Exception {
		try (Connection c = Catalogs.connect(); Statement s = c.createStatement()) {
			// Before any addBatch, running an empty batch throws with this message. After a batch
			// has run or been cleared, an empty batch returns an empty array instead.
			SQLException x = assertThrows(SQLException.class, s::executeBatch);
			assertEquals("executeBatch requires AddBatch() first", x.getMessage());
			s.addBatch("CREATE TABLE samples.batched(n INTEGER)");
			s.addBatch("INSERT INTO samples..batched VALUES (1), (2)");
			s.addBatch("DELETE FROM samples..batched WHERE n = 1");
			// There is one count per statement in order: the CREATE gives 0, the insert 2 rows and
			// the delete 1 row.
			assertArrayEquals(new int[] { 0, 2, 1 }, s.executeBatch());
			assertArrayEquals(new int[0], s.executeBatch(), "the batch is empty afterwards");
			s.addBatch("DROP TABLE samples..batched");
			// clearBatch drops the queued DROP, so the table still exists with the single row the
			// delete left, and the count query below confirms it.
			s.clearBatch();
			assertArrayEquals(new int[0], s.executeBatch());
			ResultSet rs = c.createStatement().executeQuery("SELECT count(*) FROM samples..batched");
			assertTrue(rs.next());
			assertEquals(1L, rs.getLong(1));
			c.createStatement().executeUpdate("DROP TABLE samples..batched");
		}
	}

	@Test
	void preparedStatements() throws Exception {
		try (Connection c = Catalogs.connect()) {
			PreparedStatement q = c.prepareStatement("SELECT name FROM customers WHERE id = ? AND name <> ?");
			// Parameter metadata is available before any parameter value is set.
			ParameterMetaData pmd = q.getParameterMetaData();
			assertEquals(2, pmd.getParameterCount());
			assertEquals("VARCHAR", pmd.getParameterTypeName(2));
			q.setInt(1, 2);
			q.setString(2, "x");
			ResultSet rs = q.executeQuery();
			assertTrue(rs.next());
			assertEquals("bob", rs.getString(1));
			// Re-executing without setting anything new reuses the values already bound.
			ResultSet again = q.executeQuery();
			assertTrue(rs.isClosed(), "running it again closes the previous result");
			again.close();
			// Parameter indexes start at 1. Index 0 throws with this exact message, including its
			// trailing space.
			SQLException x = assertThrows(SQLException.class, () -> q.setObject(0, 1));
			assertEquals("Parameter Index has to be 1 or greater ", x.getMessage());

			c.createStatement().executeUpdate("CREATE TABLE samples.prices(item TEXT, price DOUBLE, ok BOOLEAN, at TIMESTAMP, t TIME)");
			PreparedStatement ins = c.prepareStatement("INSERT INTO samples..prices VALUES (?, ?, ?, ?, ?)");
			ins.setString(1, "a");
			ins.setDouble(2, 2.5);
			ins.setBoolean(3, true);
			ins.setTimestamp(4, Timestamp.valueOf("2024-05-06 07:08:09"));
			ins.setTime(5, Time.valueOf("10:11:12"));
			// With all five values set, a direct executeUpdate inserts row a.
			assertEquals(1, ins.executeUpdate());
			// Values stay bound between executions. Row b changes only the item, so it keeps a's
			// price, boolean, timestamp and time. Row c changes the item and the price.
			ins.setString(1, "b");
			ins.addBatch();
			ins.setString(1, "c");
			ins.setDouble(2, 7.25);
			ins.addBatch();
			// A prepared batch returns a single element holding the total for both parameter sets
			// (2), not one count per set.
			assertArrayEquals(new int[] { 2 }, ins.executeBatch(), "one total for all parameter sets");
			// ORDER BY item gives a, b, c, matching the expected arrays by position.
			rs = c.createStatement().executeQuery("SELECT item, price, ok, at, t FROM samples..prices ORDER BY item");
			String[] items = { "a", "b", "c" };
			double[] prices = { 2.5, 2.5, 7.25 };
			for (int i = 0; i < 3; i++) {
				assertTrue(rs.next());
				assertEquals(items[i], rs.getString(1));
				assertEquals(prices[i], rs.getDouble(2));
				assertTrue(rs.getBoolean(3));
				assertEquals(Timestamp.valueOf("2024-05-06 07:08:09").getTime(), rs.getTimestamp(4).getTime());
				assertEquals("10:11:12", rs.getTime(5).toString());
			}
			c.createStatement().executeUpdate("DROP TABLE samples..prices");
		}
	}

	@Test
	@Timeout(60)
	void queryTimeoutAndCancel() throws Exception {
		// Command Timeout=1 in the connection string becomes the statement's query timeout, and
		// the long query must fail with the timeout message.
		try (Connection c = Catalogs.connect("Command Timeout=1", "alice", "pw"); Statement s = c.createStatement()) {
			assertEquals(1, s.getQueryTimeout());
			SQLException x = assertThrows(SQLException.class, () -> s.executeQuery(LONG_QUERY));
			assertTrue(x.getMessage().contains("timeout of 1 seconds expired"), x.getMessage());
		}
		try (Connection c = Catalogs.connect(); Statement s = c.createStatement()) {
			// Without that setting the timeout reads -1, not 0.
			assertEquals(-1, s.getQueryTimeout(), "none in the URL");
			s.setQueryTimeout(1);
			// A per-statement timeout of 1 also makes the long query fail.
			assertThrows(SQLException.class, () -> s.executeQuery(LONG_QUERY));
			// In JDBC 0 means no limit, so the asynchronous run below can only end through cancel.
			s.setQueryTimeout(0);
			// The query runs on another thread so that this thread can call cancel on the same
			// statement while it executes.
			CompletableFuture<ResultSet> running = CompletableFuture.supplyAsync(() -> {
				try {
					return s.executeQuery(LONG_QUERY);
				} catch (SQLException e) {
					throw new RuntimeException(e);
				}
			});
			// cancel is repeated every 200 ms until the future finishes, so the test does not
			// depend on when the other thread starts the query.
			while (!running.isDone()) { // until the cancel reaches the running statement
				Thread.sleep(200);
				s.cancel();
			}
			// The SQLException is wrapped in a RuntimeException by the lambda and then in an
			// ExecutionException by get. The cause's message, built from the SQLException by
			// RuntimeException(Throwable), still contains the text. The 20-second wait stays
			// inside the 60-second test timeout.
			ExecutionException x = assertThrows(ExecutionException.class, () -> running.get(20, TimeUnit.SECONDS));
			assertTrue(x.getCause().getMessage().contains("The command was cancelled"), x.getCause().getMessage());
			ResultSet rs = s.executeQuery("SELECT 1");
			assertTrue(rs.next(), "the statement runs again after a cancel");
		}
	}

	@Test
	void catalogs() throws Exception {
		// Initial Catalog in the connection string sets the starting catalog.
		try (Connection c = Catalogs.connect("Initial Catalog=samples", "alice", "pw")) {
			assertEquals("samples", c.getCatalog());
			c.setCatalog("app");
			assertEquals("app", c.getCatalog());
			// customers is unqualified here and resolves in app after setCatalog.
			ResultSet rs = c.createStatement().executeQuery("SELECT count(*) FROM customers");
			assertTrue(rs.next(), "unqualified names resolve in the current catalog");
			// An unknown catalog throws and reverts to the initial catalog samples, not to the app
			// catalog set just before.
			SQLException x = assertThrows(SQLException.class, () -> c.setCatalog("nope"));
			assertEquals("Invalid Catalog (nope). Default Catalog reverted to default samples", x.getMessage());
			assertEquals("samples", c.getCatalog());
		}
	}
}
