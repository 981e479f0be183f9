/*
 * Checks DatabaseMetaData on one connection that is opened before all tests and closed after them,
 * comparing result sets as lists of strings built by rows. The expected values all follow from
 * Catalogs.SCRIPT: the catalogs are the .db files, a dotted table name gives a schema, indexes and
 * keys come from its DDL, and procedures come from rows of the app.procedures table.
 */
package com.ralvaria.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * DatabaseMetaData against the catalogs of Catalogs.SCRIPT.
 */
class MetaDataIT {

	/** A type map keyed by the class names of the values */
	private static final Map<String, Class<?>> BY_CLASS = Map.of("java.lang.String", String.class);

	/**
	 * Shared by every test; set in connect and closed in close.
	 */
	private static Connection c;
	private static DatabaseMetaData md;

	@BeforeAll
	static void connect() throws Exception {
		c = Catalogs.connect();
		md = c.getMetaData();
	}

	@AfterAll
	static void close() throws Exception {
		c.close();
	}

	/** The rows, each the given columns joined by '|' */
	private static List<String> rows(ResultSet rs, String... columns) throws SQLException {
		// Reads columns by label; String.valueOf turns SQL NULL into "null", while an empty value
		// stays empty. Closes rs once every row has been read.
		List<String> rows = new ArrayList<>();
		while (rs.next()) {
			List<String> values = new ArrayList<>();
			for (String col : columns)
				values.add(String.valueOf(rs.getObject(col)));
			rows.add(String.join("|", values));
		}
		rs.close();
		return rows;
	}

	@Test
	void productDriverUrlAndUser() throws Exception {
		assertEquals("PIOLEDB", md.getDatabaseProductName());
		// Read from the version row in pisystem; major 3 and minor 4 are the numbers before and
		// after the first dot of 3.4.5.
		assertEquals("3.4.5", md.getDatabaseProductVersion(), "pisystem..piproductversion");
		assertEquals(3, md.getDatabaseMajorVersion());
		assertEquals(4, md.getDatabaseMinorVersion());
		assertTrue(md.getDriverVersion().startsWith("1.0.0."));
		assertEquals(1, md.getDriverMajorVersion());
		assertEquals(Catalogs.url(Catalogs.folder(), ""), md.getURL());
		assertEquals("alice", md.getUserName());
		assertTrue(md.isReadOnly());
		assertTrue(md.supportsTransactionIsolationLevel(Connection.TRANSACTION_NONE));
		assertEquals(false, md.supportsTransactionIsolationLevel(Connection.TRANSACTION_SERIALIZABLE));
		// With this prefix no version query is run, so the version is the DAS build string; it has
		// no number before its first dot, so the major version is 0.
		try (Connection ba = java.sql.DriverManager.getConnection("jdbc:piintegrator://localhost/Data Source="
				+ Catalogs.folder() + ";Initial Catalog=app", "alice", "pw")) {
			assertTrue(ba.getMetaData().getDatabaseProductVersion().startsWith("RDSA stand-in DAS 1.0 on SQLite "),
					"no version query for PIIntegratorBA: the DAS build");
			assertEquals(0, ba.getMetaData().getDatabaseMajorVersion(), "no number before the first dot");
		}
	}

	@Test
	void catalogsSchemasTablesAndViews() throws Exception {
		assertEquals(List.of("app", "pisystem", "samples"), rows(md.getCatalogs(), "TABLE_CAT"));
		ResultSet rs = md.getCatalogs();
		assertTrue(rs.next());
		// A type map keyed by class name still yields the plain String.
		assertEquals("app", rs.getObject(1, BY_CLASS));
		rs.close();
		// Each catalog lists an empty schema; samples also lists sales, which comes from the table
		// named "sales.items".
		assertEquals(List.of("|app", "|pisystem", "|samples", "sales|samples"),
				rows(md.getSchemas(), "TABLE_SCHEM", "TABLE_CATALOG"));
		assertEquals(List.of("sales|samples"), rows(md.getSchemas("samples", "s%"), "TABLE_SCHEM", "TABLE_CATALOG"));
		// The upper-case C% matches lower-case customers and cheap, so name patterns ignore case.
		assertEquals(List.of("app||customers|TABLE", "samples||cheap|VIEW"),
				rows(md.getTables(null, null, "C%", null), "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE"));
		assertEquals(List.of("samples||cheap"), rows(md.getTables("samples", null, null, new String[] { "VIEW" }),
				"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME"));
		// The underscore matches exactly one character, and a null catalog searches every catalog.
		assertEquals(List.of("items"), rows(md.getTables(null, "sales", "I_EMS", null), "TABLE_NAME"));
		assertEquals(List.of(), rows(md.getTables(null, null, "c.eap", null), "TABLE_NAME"), "a dot is no wildcard");
		assertEquals(List.of("TABLE", "VIEW"), rows(md.getTableTypes(), "TABLE_TYPE"));
	}

	@Test
	void columnsKeysAndIndexes() throws Exception {
		assertEquals(List.of("id|4|INTEGER|10|1|YES|1", "name|12|VARCHAR|40|0|NO|2"),
				rows(md.getColumns("app", null, "customers", null), "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME",
						"COLUMN_SIZE", "NULLABLE", "IS_NULLABLE", "ORDINAL_POSITION"));
		// Schema sales is found in catalog samples, and the price column, declared DOUBLE, reports
		// Types.DOUBLE.
		ResultSet rs = md.getColumns(null, "sales", "items", "pr%");
		assertTrue(rs.next());
		assertEquals(Types.DOUBLE, rs.getInt("DATA_TYPE"));
		assertEquals("samples", rs.getString("TABLE_CAT"));
		rs.close();
		assertEquals(List.of("orders|id|1"), rows(md.getPrimaryKeys("app", "", "orders"), "TABLE_NAME", "COLUMN_NAME",
				"KEY_SEQ"));
		rs = md.getPrimaryKeys("app", "", "orders");
		assertTrue(rs.next());
		assertEquals("id", rs.getObject("COLUMN_NAME", BY_CLASS));
		rs.close();
		// KEY_SEQ 1 is the first key column; DELETE_RULE 0 is importedKeyCascade, from ON DELETE
		// CASCADE.
		String fk = "customers|id|orders|customer|1|0";
		String[] fkColumns = { "PKTABLE_NAME", "PKCOLUMN_NAME", "FKTABLE_NAME", "FKCOLUMN_NAME", "KEY_SEQ", "DELETE_RULE" };
		assertEquals(List.of(fk), rows(md.getImportedKeys("app", "", "orders"), fkColumns));
		assertEquals(List.of(fk), rows(md.getExportedKeys("app", "", "customers"), fkColumns));
		assertEquals(List.of(fk), rows(md.getCrossReference("app", "", "customers", "app", "", "orders"), fkColumns));
		assertEquals(List.of(), rows(md.getImportedKeys("app", "", "customers"), fkColumns));
		// With unique false, every index is listed; customer_names is UNIQUE, so NON_UNIQUE is
		// false, and A marks ascending order.
		assertEquals(List.of("false|customer_names|name|A"), rows(md.getIndexInfo("app", "", "customers", false, true),
				"NON_UNIQUE", "INDEX_NAME", "COLUMN_NAME", "ASC_OR_DESC"));
		assertEquals(List.of("true|order_totals|total|D"), rows(md.getIndexInfo("app", "", "orders", false, true),
				"NON_UNIQUE", "INDEX_NAME", "COLUMN_NAME", "ASC_OR_DESC"));
		// With unique true, the non-unique order_totals is left out, and nothing else is listed
		// for orders.
		assertEquals(List.of(), rows(md.getIndexInfo("app", "", "orders", true, true), "INDEX_NAME"));
	}

	@Test
	void typesAndProcedures() throws Exception {
		List<String> types = rows(md.getTypeInfo(), "TYPE_NAME", "DATA_TYPE");
		assertTrue(types.contains("INTEGER|4") && types.contains("NVARCHAR|-9") && types.contains("TIMESTAMP|93"), types.toString());
		// The procedure comes from a row of app.procedures; type 2 is procedureReturnsResult.
		assertEquals(List.of("app|orders_over|2"), rows(md.getProcedures(null, null, "%over"), "PROCEDURE_CAT",
				"PROCEDURE_NAME", "PROCEDURE_TYPE"));
		// The :min parameter is listed as an input (1) of type VARCHAR (12); the selected columns
		// are results (3) with INTEGER (4) and DOUBLE (8).
		assertEquals(List.of("min|1|12", "id|3|4", "total|3|8"), rows(md.getProcedureColumns("app", null, "orders_over",
				null), "COLUMN_NAME", "COLUMN_TYPE", "DATA_TYPE"));
		// samples has no procedures table, so it lists no procedures.
		assertEquals(List.of(), rows(md.getProcedures("samples", null, null), "PROCEDURE_NAME"), "no procedures table");
	}
}
