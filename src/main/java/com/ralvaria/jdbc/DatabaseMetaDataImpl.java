/*
 * Answers JDBC metadata calls for a ConnectionImpl by asking its rdsa connection and returning
 * result sets of two kinds. Lists the driver assembles itself start from empty(), which fixes the
 * JDBC column names, and grow through addRow(), which writes values by position. Lists the source
 * already holds as rowsets are wrapped by schemaReader() or a dedicated connection call into a
 * MappedResultSet, and each JDBC column is then bound to a source position, a conversion function
 * or a constant. getProcedureColumns() joins these two kinds: it maps two readers and copies their
 * rows into one in-memory set. Each capability, term and limit answer is a constant, apart from
 * the product version, which may run a query through a Statement of this connection.
 */
package com.ralvaria.jdbc;

import com.ralvaria.rdsa.DataReader;
import com.ralvaria.rdsa.DataTypeInfo;
import com.ralvaria.rdsa.RDSADataType;
import com.ralvaria.rdsa.RdsaException;
import com.ralvaria.rdsa.SchemaCollection;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Logger;

/**
 * Metadata of a read-only source without transactions, stored-procedure calls, UDTs or result set
 * updates. The lists come from the rdsa connection: string arrays and DataTypeInfo are copied into
 * InternalResultSets, and the rowsets of the data source are mapped column by column through
 * MappedResultSets.
 * 
 * Each rowset layout is written beside the method that reads it: position, name and RDSA type
 * code of each column (3 Cti_I4, 2 Cti_I2, 4 Cti_I8, 11 Cti_Bool, 12 Cti_String).
 */
class DatabaseMetaDataImpl implements DatabaseMetaData {

	/**
	 * Taken from the connection at construction and handed to every InternalResultSet that empty()
	 * creates.
	 */
	Logger logger;
	/**
	 * Owner of this metadata; its field connection is the rdsa connection asked for every list,
	 * and myDriver and dasConnection supply the product name, URL, user and build.
	 */
	private ConnectionImpl connection;
	/**
	 * Filled by the first getNameForRDSAType call; if the source returns null it stays null, so
	 * the next call asks the source again.
	 */
	private DataTypeInfo[] dataTypes;

	/**
	 * Only stores references; no call to the data source happens until a list is requested.
	 */
	DatabaseMetaDataImpl(ConnectionImpl con) {
		connection = con;
		logger = con.getLogger();
	}

	/**
	 * The data source's name for an RDSA type code; where the source does not list the code, the
	 * name of its RDSADataType.
	 */
	String getNameForRDSAType(int code) {
		// The source's type list is fetched once per connection.
		if (dataTypes == null)
			dataTypes = connection.connection.getDataTypes();
		// A null list is allowed: the loop is skipped and the type's own constant name is
		// returned. When the source lists the code, the first matching entry's name wins, so a
		// code listed twice gives its first name.
		if (dataTypes != null)
			for (DataTypeInfo t : dataTypes)
				if (t.getType() == code)
					return t.getName();
		// Reached when the list is null or no entry has this code; the answer is then the name of
		// the RDSADataType constant rather than a name from the source.
		return RDSADataType.get(code).name();
	}

	/**
	 * The column names fix the layout and their order; the set starts with no rows and is also
	 * returned as is for the lists this source cannot have.
	 */
	private InternalResultSet empty(String... columns) {
		return InternalResultSet.create(columns, logger);
	}

	/**
	 * Writes into row index rs.rows, the current row count, and into columns 0 upward in argument
	 * order, so the values must follow the names given to empty(). A shorter row leaves its last
	 * columns unwritten: getTables passes 4 values for its 10 columns, so REMARKS through
	 * REF_GENERATION are never set.
	 */
	private static void addRow(InternalResultSet rs, Object... values) {
		int row = rs.rows;
		for (int col = 0; col < values.length; col++)
			rs.putData(row, col, values[col]);
	}

	/**
	 * A null catalog means every catalog.
	 */
	private String[] catalogs(String catalog) {
		// A given catalog is used as is, without checking that the source has it, so an unknown
		// catalog simply finds no schemas.
		if (catalog != null)
			return new String[] { catalog };
		// The source is asked for its full catalog list only when the caller passes null.
		String[] all = connection.connection.getCatalogs();
		// A null answer from the source becomes an empty array, so every caller's for loop runs
		// zero times instead of failing.
		return all == null ? new String[0] : all;
	}

	/**
	 * The restrictions are passed on by position in the order the collection expects; name is
	 * handed to the MappedResultSet together with this metadata object.
	 */
	private MappedResultSet schemaReader(String name, SchemaCollection c, String... restrictions)
			throws SQLException {
		// An RdsaException from opening the reader becomes an SQLException that keeps the message
		// and the cause, so callers of these JDBC methods only have to handle SQLException.
		try {
			return new MappedResultSet(connection.connection.getSchemaReader(c, restrictions), name, this);
		} catch (RdsaException x) {
			throw new SQLException(x.getMessage(), x);
		}
	}

	/**
	 * Adds one plain column per name, each taken from the source column of the same position.
	 */
	private static void addColumns(MappedResultSet rs, String... names) {
		// The source position is read as rs.cols + 1 at the time of each call, so on a fresh
		// MappedResultSet, as in every caller here, the names take source columns 1, 2, 3 and so
		// on; in getColumns the four names take source columns 1 to 4.
		for (String name : names)
			rs.addColumn(name, rs.cols + 1);
	}

	// ---------------------------------------------------------------- the lists

	@Override
	public ResultSet getCatalogs() throws SQLException {
		// catalogs(null) makes this the full catalog list, one row per catalog, in the order the
		// source returns them.
		InternalResultSet rs = empty("TABLE_CAT");
		for (String cat : catalogs(null))
			addRow(rs, cat);
		return rs;
	}

	@Override
	public ResultSet getSchemas() throws SQLException {
		// Both nulls are passed on: every catalog, and a null schema pattern given to the source
		// unchanged.
		return getSchemas(null, null);
	}

	@Override
	public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
		// Column order here is schema first and catalog second, so each addRow below passes the
		// schema before the catalog.
		InternalResultSet rs = empty("TABLE_SCHEM", "TABLE_CATALOG");
		for (String cat : catalogs(catalog)) {
			// The schema pattern is matched by the source, not by this driver.
			String[] schemas = connection.connection.getSchema(cat, schemaPattern);
			// A catalog whose schema list comes back null adds no rows and does not stop the loop.
			if (schemas != null)
				for (String schema : schemas)
					addRow(rs, schema, cat);
		}
		return rs;
	}

	@Override
	public ResultSet getTableTypes() throws SQLException {
		// Exactly the two kinds that getTables can produce.
		InternalResultSet rs = empty("TABLE_TYPE");
		addRow(rs, "TABLE");
		addRow(rs, "VIEW");
		return rs;
	}

	/**
	 * Tables come from getTables and views from getViews, for each catalog and each schema that
	 * matches; the names are matched with SQLPattern.
	 */
	@Override
	public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types)
			throws SQLException {
		InternalResultSet rs = empty("TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE", "REMARKS", "TYPE_CAT",
				"TYPE_SCHEM", "TYPE_NAME", "SELF_REFERENCING_COL_NAME", "REF_GENERATION");
		// Built once and used only on table and view names; the catalog is compared by the source
		// through catalogs() and the schema pattern is passed to the source unchanged.
		SQLPattern pattern = new SQLPattern(tableNamePattern);
		// The outer loop runs over the types, so all tables come before all views, each group
		// ordered by catalog and then schema as the source returns them.
		for (String type : new String[] { "TABLE", "VIEW" }) {
			// A null types array keeps both kinds; otherwise the match is exact and case-sensitive
			// through List.contains, so {"VIEW"} skips the table pass and {"table"} matches
			// neither kind.
			if (types != null && !java.util.Arrays.asList(types).contains(type))
				continue;
			for (String cat : catalogs(catalog)) {
				// The schema list is fetched again on each type pass, so with both kinds the
				// source is asked twice per catalog.
				String[] schemas = connection.connection.getSchema(cat, schemaPattern);
				if (schemas == null)
					continue;
				for (String schema : schemas) {
					// The type of the current pass decides whether the source's table list or its
					// view list is read.
					String[] names = type.equals("TABLE") ? connection.connection.getTables(cat, schema)
							: connection.connection.getViews(cat, schema);
					if (names != null)
						for (String name : names)
							if (pattern.matches(name))
								addRow(rs, cat, schema, name, type);
				}
			}
		}
		return rs;
	}

	/**
	 * Columns rowset, restrictions catalog, schema pattern, table pattern, column pattern: 1
	 * TABLE_CATALOG 12, 2 TABLE_SCHEMA 12, 3 TABLE_NAME 12, 4 COLUMN_NAME 12, 5 ORDINAL_POSITION 3, 6
	 * COLUMN_DEFAULT 12, 7 IS_NULLABLE 11, 8 DATA_TYPE 3 (RDSA code), 9 NULLABLE 3 (columnNoNulls or
	 * columnNullable), 10 DESCRIPTION 12, 11 NUMERIC_SCALE 3, 12 SCOPE_CATALOG 12, 13
	 * CHARACTER_MAXIMUM_LENGTH 3, 14 CHARACTER_OCTET_LENGTH 3, 15 NUMERIC_PRECISION 3, 16
	 * SCOPE_SCHEMA 12, 17 SCOPE_TABLE 12, 18 SOURCE_DATA_TYPE 2. Columns 12, 16, 17 and 18 are null
	 * on a source without REF types; COLUMNSIZEFUNCTION reads 13, else 15.
	 */
	@Override
	public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern,
			String columnNamePattern) throws SQLException {
		// The four restrictions are passed in the order of the columns rowset: catalog, schema
		// pattern, table pattern, column pattern.
		MappedResultSet rs = schemaReader("getColumns", SchemaCollection.Columns, catalog, schemaPattern,
				tableNamePattern, columnNamePattern);
		// These four JDBC names line up with source columns 1 to 4 because they are the first
		// columns added.
		addColumns(rs, "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME");
		// DATA_TYPE and TYPE_NAME both read source column 8, the RDSA type code, and differ only
		// in the function applied to it.
		rs.addColumn("DATA_TYPE", java.sql.Types.INTEGER, MappedResultSet.DATATYPEFUNCTION, 8);
		rs.addColumn("TYPE_NAME", java.sql.Types.VARCHAR, MappedResultSet.TYPENAMEFUNCTION, 8);
		rs.addColumn("COLUMN_SIZE", java.sql.Types.INTEGER, MappedResultSet.COLUMNSIZEFUNCTION, 13);
		// For CONSTNUMBERFUNCTION the last argument is the value itself rather than a source
		// position, so BUFFER_LENGTH is 0 on every row and NUM_PREC_RADIX below is 10.
		rs.addColumn("BUFFER_LENGTH", java.sql.Types.INTEGER, MappedResultSet.CONSTNUMBERFUNCTION, 0);
		// DECIMAL_DIGITS reads NUMERIC_SCALE, source column 11.
		rs.addColumn("DECIMAL_DIGITS", java.sql.Types.INTEGER, MappedResultSet.DEFAULTFUNCTION, 11);
		rs.addColumn("NUM_PREC_RADIX", java.sql.Types.INTEGER, MappedResultSet.CONSTNUMBERFUNCTION, 10);
		// The source already codes NULLABLE as columnNoNulls or columnNullable, so it is passed
		// through by the default function.
		rs.addColumn("NULLABLE", java.sql.Types.INTEGER, MappedResultSet.DEFAULTFUNCTION, 9);
		// The two-argument form takes the source value as is; the explicit positions reorder the
		// source, since DESCRIPTION (10) and COLUMN_DEFAULT (6) come in another order than JDBC's
		// REMARKS and COLUMN_DEF.
		rs.addColumn("REMARKS", 10);
		rs.addColumn("COLUMN_DEF", 6);
		rs.addColumn("SQL_DATA_TYPE", java.sql.Types.INTEGER, MappedResultSet.CONSTNUMBERFUNCTION, 0);
		rs.addColumn("SQL_DATETIME_SUB", java.sql.Types.INTEGER, MappedResultSet.CONSTNUMBERFUNCTION, 0);
		rs.addColumn("CHAR_OCTET_LENGTH", java.sql.Types.INTEGER, MappedResultSet.DEFAULTFUNCTION, 14);
		rs.addColumn("ORDINAL_POSITION", java.sql.Types.INTEGER, MappedResultSet.DEFAULTFUNCTION, 5);
		// Built from the boolean IS_NULLABLE, source column 7, by YESNOFUNCTION.
		rs.addColumn("IS_NULLABLE", java.sql.Types.VARCHAR, MappedResultSet.YESNOFUNCTION, 7);
		rs.addColumn("SCOPE_CATALOG", 12);
		rs.addColumn("SCOPE_SCHEMA", 16);
		rs.addColumn("SCOPE_TABLE", 17);
		// SOURCE_DATA_TYPE is the last source column, 18, read as SMALLINT.
		rs.addColumn("SOURCE_DATA_TYPE", java.sql.Types.SMALLINT, MappedResultSet.DEFAULTFUNCTION, 18);
		// Set by CONSTNOFUNCTION on every row, whatever the source holds; the argument 0 is not a
		// source position.
		rs.addColumn("IS_AUTOINCREMENT", java.sql.Types.VARCHAR, MappedResultSet.CONSTNOFUNCTION, 0);
		rs.addColumn("IS_GENERATEDCOLUMN", java.sql.Types.VARCHAR, MappedResultSet.CONSTNOFUNCTION, 0);
		return rs;
	}

	/**
	 * Primary key rowset of rdsa.Connection.getPrimaryKeys(catalog, schema, table): 1
	 * TABLE_CATALOG 12, 2 TABLE_SCHEMA 12, 3 TABLE_NAME 12, 4 COLUMN_NAME 12, 5 ORDINAL 2, 6 PK_NAME
	 * 12.
	 */
	@Override
	public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
		// Read through a dedicated call on the rdsa connection instead of a schema collection,
		// with the three arguments as exact values.
		DataReader rd = connection.connection.getPrimaryKeys(catalog, schema, table);
		MappedResultSet rs = new MappedResultSet(rd, "getPrimaryKeys", this);
		addColumns(rs, "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME");
		// KEY_SEQ comes from ORDINAL, source column 5.
		rs.addColumn("KEY_SEQ", java.sql.Types.SMALLINT, MappedResultSet.DEFAULTFUNCTION, 5);
		rs.addColumn("PK_NAME", 6);
		return rs;
	}

	/**
	 * Foreign key rowset, restrictions primary key catalog, schema, table, then foreign key
	 * catalog, schema, table (exact names, null for any): 1 PK_TABLE_CATALOG 12, 2 PK_TABLE_SCHEMA
	 * 12, 3 PK_TABLE_NAME 12, 4 PK_COLUMN_NAME 12, 5 FK_TABLE_CATALOG 12, 6 FK_TABLE_SCHEMA 12, 7
	 * FK_TABLE_NAME 12, 8 FK_COLUMN_NAME 12, 9 ORDINAL 2, 10 UPDATE_RULE 2, 11 DELETE_RULE 2 (both
	 * as DatabaseMetaData.importedKey*), 12 FK_NAME 12, 13 PK_NAME 12.
	 */
	private ResultSet foreignKeys(String name, String... restrictions) throws SQLException {
		// Shared by the imported, exported and cross-reference lists, which differ only in which
		// of the six restriction positions they fill.
		MappedResultSet rs = schemaReader(name, SchemaCollection.ForeignKeys, restrictions);
		addColumns(rs, "PKTABLE_CAT", "PKTABLE_SCHEM", "PKTABLE_NAME", "PKCOLUMN_NAME", "FKTABLE_CAT",
				"FKTABLE_SCHEM", "FKTABLE_NAME", "FKCOLUMN_NAME");
		// Source columns 9 to 11 are read through the default function; the rules are already
		// coded as importedKey* values, so no mapping is needed.
		rs.addColumn("KEY_SEQ", java.sql.Types.SMALLINT, MappedResultSet.DEFAULTFUNCTION, 9);
		rs.addColumn("UPDATE_RULE", java.sql.Types.SMALLINT, MappedResultSet.DEFAULTFUNCTION, 10);
		rs.addColumn("DELETE_RULE", java.sql.Types.SMALLINT, MappedResultSet.DEFAULTFUNCTION, 11);
		rs.addColumn("FK_NAME", 12);
		rs.addColumn("PK_NAME", 13);
		// Every row reports importedKeyNotDeferrable as a constant.
		rs.addColumn("DEFERRABILITY", java.sql.Types.SMALLINT, MappedResultSet.CONSTNUMBERFUNCTION,
				importedKeyNotDeferrable);
		return rs;
	}

	@Override
	public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
		// The given table is the foreign key side, so it goes in positions 4 to 6 with the primary
		// key side left null; getImportedKeys(null, "s", "orders") restricts with null, null,
		// null, null, "s", "orders".
		return foreignKeys("getImportedKeys", null, null, null, catalog, schema, table);
	}

	@Override
	public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
		// The given table is the primary key side, in positions 1 to 3, and any foreign key table
		// matches.
		return foreignKeys("getExportedKeys", catalog, schema, table, null, null, null);
	}

	@Override
	public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable,
			String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException {
		// All six arguments are passed straight through, parent side first, as the rowset's
		// restriction order asks.
		return foreignKeys("getCrossReference", parentCatalog, parentSchema, parentTable, foreignCatalog,
				foreignSchema, foreignTable);
	}

	/**
	 * Index rowset, restrictions catalog, schema, table and "unique" (any text: unique indexes
	 * only; null: all): 1 TABLE_CATALOG 12, 2 TABLE_SCHEMA 12, 3 TABLE_NAME 12, 4 NON_UNIQUE 11, 5
	 * INDEX_NAME 12, 6 ORDINAL_POSITION 2, 7 COLUMN_NAME 12, 8 COLLATION 12 ("A" or "D"), 9
	 * CARDINALITY 4, 10 PAGES 4, 11 FILTER_CONDITION 12.
	 */
	@Override
	public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate)
			throws SQLException {
		// The boolean becomes the fourth restriction: any text asks for unique indexes only, so
		// unique true sends "unique" and false sends null for all indexes.
		MappedResultSet rs = schemaReader("getIndexInfo", SchemaCollection.Indexes, catalog, schema, table,
				unique ? "unique" : null);
		addColumns(rs, "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME");
		// NON_UNIQUE is read from the boolean source column 4.
		rs.addColumn("NON_UNIQUE", java.sql.Types.BOOLEAN, MappedResultSet.DEFAULTFUNCTION, 4);
		// INDEX_QUALIFIER takes source column 1, the table catalog, so it repeats TABLE_CAT.
		rs.addColumn("INDEX_QUALIFIER", 1);
		rs.addColumn("INDEX_NAME", 5);
		// Each row reports tableIndexOther, whatever the source index kind is.
		rs.addColumn("TYPE", java.sql.Types.SMALLINT, MappedResultSet.CONSTNUMBERFUNCTION, tableIndexOther);
		rs.addColumn("ORDINAL_POSITION", java.sql.Types.SMALLINT, MappedResultSet.DEFAULTFUNCTION, 6);
		rs.addColumn("COLUMN_NAME", 7);
		// The source COLLATION text is passed on unchanged, which matches the "A" or "D" that JDBC
		// expects in ASC_OR_DESC.
		rs.addColumn("ASC_OR_DESC", 8);
		// CARDINALITY and PAGES are the I8 source columns 9 and 10, read as BIGINT.
		rs.addColumn("CARDINALITY", java.sql.Types.BIGINT, MappedResultSet.DEFAULTFUNCTION, 9);
		rs.addColumn("PAGES", java.sql.Types.BIGINT, MappedResultSet.DEFAULTFUNCTION, 10);
		rs.addColumn("FILTER_CONDITION", 11);
		return rs;
	}

	@Override
	public ResultSet getTypeInfo() throws SQLException {
		InternalResultSet rs = empty("TYPE_NAME", "DATA_TYPE", "PRECISION", "LITERAL_PREFIX", "LITERAL_SUFFIX",
				"CREATE_PARAMS", "NULLABLE", "CASE_SENSITIVE", "SEARCHABLE", "UNSIGNED_ATTRIBUTE", "FIXED_PREC_SCALE",
				"AUTO_INCREMENT", "LOCAL_TYPE_NAME", "MINIMUM_SCALE", "MAXIMUM_SCALE", "SQL_DATA_TYPE",
				"SQL_DATETIME_SUB", "NUM_PREC_RADIX");
		// Fetched fresh on each call; the dataTypes cache used by getNameForRDSAType is neither
		// read nor filled here.
		DataTypeInfo[] types = connection.connection.getDataTypes();
		if (types != null)
			for (DataTypeInfo t : types)
				addRow(rs, t.getName(), RDSADataType.get(t.getType()).sqlType(), t.getSize(), null, null, null,
						(short) (t.isNullable() ? typeNullable : typeNoNulls), false, (short) typeSearchable,
						Boolean.TRUE.equals(t.isUnsigned()), false, false, t.getName(), (short) 0, (short) 0, 0,
						0, 10);
		return rs;
	}

	/**
	 * Procedure rowset of rdsa.Connection.getProcedures(catalog, schema pattern, name pattern): 1
	 * PROCEDURE_CATALOG 12, 2 PROCEDURE_SCHEMA 12, 3 PROCEDURE_NAME 12, 4 PROCEDURE_TYPE 2
	 * (DatabaseMetaData.procedure*), 5 DESCRIPTION 12.
	 */
	@Override
	public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern)
			throws SQLException {
		// Catalog and both patterns are handed to the source, which does the matching.
		DataReader rd = connection.connection.getProcedures(catalog, schemaPattern, procedureNamePattern);
		MappedResultSet rs = new MappedResultSet(rd, "getProcedures", this);
		addColumns(rs, "PROCEDURE_CAT", "PROCEDURE_SCHEM", "PROCEDURE_NAME");
		// The three reserved JDBC columns are constant 0 and take output positions 4 to 6, so
		// REMARKS lands at position 7 as JDBC lays it out.
		for (String reserved : new String[] { "reserved1", "reserved2", "reserved3" })
			rs.addColumn(reserved, java.sql.Types.INTEGER, MappedResultSet.CONSTNUMBERFUNCTION, 0);
		rs.addColumn("REMARKS", 5);
		// PROCEDURE_TYPE reads source column 4, already coded as a DatabaseMetaData.procedure*
		// value.
		rs.addColumn("PROCEDURE_TYPE", java.sql.Types.SMALLINT, MappedResultSet.DEFAULTFUNCTION, 4);
		// SPECIFIC_NAME repeats the procedure name from source column 3.
		rs.addColumn("SPECIFIC_NAME", 3);
		return rs;
	}

	/**
	 * Procedure parameter and result column rowsets of rdsa.Connection.getProcedureParameters and
	 * getProcedureColumns (catalog, schema pattern, name pattern, column pattern), the same layout:
	 * 1 PROCEDURE_CATALOG 12, 2 PROCEDURE_SCHEMA 12, 3 PROCEDURE_NAME 12, 4 COLUMN_NAME 12, 5
	 * ORDINAL_POSITION 3, 6 DATA_TYPE 3 (RDSA code), 7 IS_NULLABLE 11, 8 NULLABLE 2
	 * (DatabaseMetaData.procedureNull*), 9 CHARACTER_MAXIMUM_LENGTH 3, 10 DESCRIPTION 12, 11
	 * COLUMN_DEFAULT 12, 12 NUMERIC_SCALE 2. Parameters come first, then the result columns.
	 */
	@Override
	public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern,
			String columnNamePattern) throws SQLException {
		// Built in memory instead of mapped, because two source readers have to be joined into one
		// result set.
		InternalResultSet rs = empty("PROCEDURE_CAT", "PROCEDURE_SCHEM", "PROCEDURE_NAME", "COLUMN_NAME",
				"COLUMN_TYPE", "DATA_TYPE", "TYPE_NAME", "PRECISION", "LENGTH", "SCALE", "RADIX", "NULLABLE",
				"REMARKS", "COLUMN_DEF", "SQL_DATA_TYPE", "SQL_DATETIME_SUB", "CHAR_OCTET_LENGTH", "ORDINAL_POSITION",
				"IS_NULLABLE", "SPECIFIC_NAME");
		// Parameters are copied first with COLUMN_TYPE procedureColumnIn, so every parameter is
		// reported as an input one, and the result columns follow with procedureColumnResult.
		copyProcedureColumns(rs, procedureColumnIn, connection.connection.getProcedureParameters(catalog,
				schemaPattern, procedureNamePattern, columnNamePattern));
		copyProcedureColumns(rs, procedureColumnResult, connection.connection.getProcedureColumns(catalog,
				schemaPattern, procedureNamePattern, columnNamePattern));
		return rs;
	}

	/**
	 * The mapped columns below are added in the same order as the 20 names of the target set,
	 * since each row is copied by position; adding, dropping or moving a column here without the
	 * same change in getProcedureColumns shifts every later value.
	 */
	private void copyProcedureColumns(InternalResultSet target, int columnType, DataReader rd) throws SQLException {
		MappedResultSet rs = new MappedResultSet(rd, "getProcedureColumns", this);
		addColumns(rs, "PROCEDURE_CAT", "PROCEDURE_SCHEM", "PROCEDURE_NAME", "COLUMN_NAME");
		// The second argument of this method becomes a constant on every row copied from this
		// reader.
		rs.addColumn("COLUMN_TYPE", java.sql.Types.SMALLINT, MappedResultSet.CONSTNUMBERFUNCTION, columnType);
		// Both read source column 6, the RDSA type code, as in getColumns.
		rs.addColumn("DATA_TYPE", java.sql.Types.INTEGER, MappedResultSet.DATATYPEFUNCTION, 6);
		rs.addColumn("TYPE_NAME", java.sql.Types.VARCHAR, MappedResultSet.TYPENAMEFUNCTION, 6);
		// PRECISION, LENGTH and CHAR_OCTET_LENGTH all come from CHARACTER_MAXIMUM_LENGTH, source
		// column 9.
		rs.addColumn("PRECISION", java.sql.Types.INTEGER, MappedResultSet.DEFAULTFUNCTION, 9);
		rs.addColumn("LENGTH", java.sql.Types.INTEGER, MappedResultSet.DEFAULTFUNCTION, 9);
		// SCALE reads NUMERIC_SCALE, source column 12.
		rs.addColumn("SCALE", java.sql.Types.SMALLINT, MappedResultSet.DEFAULTFUNCTION, 12);
		rs.addColumn("RADIX", java.sql.Types.SMALLINT, MappedResultSet.CONSTNUMBERFUNCTION, 10);
		// NULLABLE is source column 8, already coded as a DatabaseMetaData.procedureNull* value.
		rs.addColumn("NULLABLE", java.sql.Types.SMALLINT, MappedResultSet.DEFAULTFUNCTION, 8);
		rs.addColumn("REMARKS", 10);
		rs.addColumn("COLUMN_DEF", 11);
		rs.addColumn("SQL_DATA_TYPE", java.sql.Types.INTEGER, MappedResultSet.CONSTNUMBERFUNCTION, 0);
		rs.addColumn("SQL_DATETIME_SUB", java.sql.Types.INTEGER, MappedResultSet.CONSTNUMBERFUNCTION, 0);
		rs.addColumn("CHAR_OCTET_LENGTH", java.sql.Types.INTEGER, MappedResultSet.DEFAULTFUNCTION, 9);
		rs.addColumn("ORDINAL_POSITION", java.sql.Types.INTEGER, MappedResultSet.DEFAULTFUNCTION, 5);
		rs.addColumn("IS_NULLABLE", java.sql.Types.VARCHAR, MappedResultSet.YESNOFUNCTION, 7);
		rs.addColumn("SPECIFIC_NAME", 3);
		// Each source row is appended at index target.rows; mapped columns count from 1 and target
		// columns from 0, so mapped column 1 goes to target column 0 and column 20 to column 19.
		while (rs.next()) {
			int row = target.rows;
			for (int col = 1; col <= rs.cols; col++)
				target.putData(row, col - 1, rs.getObject(col));
		}
		// The mapped set is closed once all its rows have been copied.
		rs.close();
	}

	// ---------------------------------------------------------------- empty lists

	@Override
	public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern)
			throws SQLException {
		// Like every list from here to getPseudoColumns, this returns the JDBC column layout with
		// no rows, so callers get an empty but well-formed result set.
		return empty("TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "GRANTOR", "GRANTEE", "PRIVILEGE",
				"IS_GRANTABLE");
	}

	@Override
	public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern)
			throws SQLException {
		return empty("TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "GRANTOR", "GRANTEE", "PRIVILEGE", "IS_GRANTABLE");
	}

	@Override
	public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable)
			throws SQLException {
		// getBestRowIdentifier and getVersionColumns share this column list and both stay empty.
		return empty("SCOPE", "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME", "COLUMN_SIZE", "BUFFER_LENGTH",
				"DECIMAL_DIGITS", "PSEUDO_COLUMN");
	}

	@Override
	public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException {
		return empty("SCOPE", "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME", "COLUMN_SIZE", "BUFFER_LENGTH",
				"DECIMAL_DIGITS", "PSEUDO_COLUMN");
	}

	@Override
	public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types)
			throws SQLException {
		return empty("TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME", "CLASS_NAME", "DATA_TYPE", "REMARKS", "BASE_TYPE");
	}

	@Override
	public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern)
			throws SQLException {
		return empty("TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME", "SUPERTYPE_CAT", "SUPERTYPE_SCHEM", "SUPERTYPE_NAME");
	}

	@Override
	public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern)
			throws SQLException {
		return empty("TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "SUPERTABLE_NAME");
	}

	@Override
	public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern,
			String attributeNamePattern) throws SQLException {
		return empty("TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME", "ATTR_NAME", "DATA_TYPE", "ATTR_TYPE_NAME", "ATTR_SIZE",
				"DECIMAL_DIGITS", "NUM_PREC_RADIX", "NULLABLE", "REMARKS", "ATTR_DEF", "SQL_DATA_TYPE",
				"SQL_DATETIME_SUB", "CHAR_OCTET_LENGTH", "ORDINAL_POSITION", "IS_NULLABLE", "SCOPE_CATALOG",
				"SCOPE_SCHEMA", "SCOPE_TABLE", "SOURCE_DATA_TYPE");
	}

	@Override
	public ResultSet getClientInfoProperties() throws SQLException {
		return empty("NAME", "MAX_LEN", "DEFAULT_VALUE", "DESCRIPTION");
	}

	@Override
	public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern)
			throws SQLException {
		return empty("FUNCTION_CAT", "FUNCTION_SCHEM", "FUNCTION_NAME", "REMARKS", "FUNCTION_TYPE", "SPECIFIC_NAME");
	}

	@Override
	public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern,
			String columnNamePattern) throws SQLException {
		return empty("FUNCTION_CAT", "FUNCTION_SCHEM", "FUNCTION_NAME", "COLUMN_NAME", "COLUMN_TYPE", "DATA_TYPE",
				"TYPE_NAME", "PRECISION", "LENGTH", "SCALE", "RADIX", "NULLABLE", "REMARKS", "CHAR_OCTET_LENGTH",
				"ORDINAL_POSITION", "IS_NULLABLE", "SPECIFIC_NAME");
	}

	@Override
	public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern,
			String columnNamePattern) throws SQLException {
		return empty("TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "DATA_TYPE", "COLUMN_SIZE",
				"DECIMAL_DIGITS", "NUM_PREC_RADIX", "COLUMN_USAGE", "REMARKS", "CHAR_OCTET_LENGTH", "IS_NULLABLE");
	}

	// ---------------------------------------------------------------- the product and the connection

	/**
	 * The provider name of the connection.
	 */
	@Override
	public String getDatabaseProductName() throws SQLException {
		// The provider name is returned as held by the driver; getDatabaseProductVersion matches
		// the same string against its query names.
		return connection.myDriver.provider;
	}

	/**
	 * The first column of the first row of the provider's DatabaseVersionQuery, run through a
	 * Statement of this connection; the DAS build where no query is named after the provider.
	 */
	@Override
	public String getDatabaseProductVersion() throws SQLException {
		// The provider string must equal a DatabaseVersionQuery constant name exactly and with the
		// same case; otherwise the loop ends without running a query.
		for (DatabaseVersionQuery q : DatabaseVersionQuery.values()) {
			if (!q.name().equals(connection.myDriver.provider))
				continue;
			// A new Statement for each call; the finally block closes it even when the query
			// throws.
			Statement st = connection.createStatement();
			try {
				ResultSet rs = st.executeQuery(q.versionQuery);
				// An empty result gives null; databaseVersionPart then turns that into 0 for both
				// the major and the minor part.
				String version = rs.next() ? rs.getString(1) : null;
				rs.close();
				return version;
			} finally {
				st.close();
			}
		}
		// Reached only when no query name matches the provider.
		return connection.dasConnection.getDASBuild();
	}

	@Override
	public String getDriverName() throws SQLException {
		return "RDSA JDBC Driver";
	}

	@Override
	public String getDriverVersion() throws SQLException {
		// The version text comes from Driver.showVersionInfo(), while the two numbers below come
		// from Driver.MAJOR and Driver.MINOR.
		return Driver.showVersionInfo();
	}

	@Override
	public int getDriverMajorVersion() {
		return Driver.MAJOR;
	}

	@Override
	public int getDriverMinorVersion() {
		return Driver.MINOR;
	}

	@Override
	public String getURL() throws SQLException {
		return connection.myDriver.getURL();
	}

	@Override
	public String getUserName() throws SQLException {
		return connection.myDriver.dca.getUser();
	}

	@Override
	public Connection getConnection() throws SQLException {
		return connection;
	}

	@Override
	public boolean isReadOnly() throws SQLException {
		// Fixed, whatever the connection is doing.
		return true;
	}

	@Override
	public int getResultSetHoldability() throws SQLException {
		// The only holdability reported, and the only one supportsResultSetHoldability accepts.
		return ResultSet.HOLD_CURSORS_OVER_COMMIT;
	}

	@Override
	public boolean supportsResultSetHoldability(int holdability) throws SQLException {
		return holdability == ResultSet.HOLD_CURSORS_OVER_COMMIT;
	}

	@Override
	public boolean supportsTransactionIsolationLevel(int level) throws SQLException {
		// Decided by the connection, although getDefaultTransactionIsolation always answers
		// TRANSACTION_NONE.
		return connection.supportsTransactionIsolationLevel(level);
	}

	@Override
	public int getDefaultTransactionIsolation() throws SQLException {
		return Connection.TRANSACTION_NONE;
	}

	@Override
	public boolean supportsResultSetType(int type) throws SQLException {
		// Forward-only is the only result set type accepted.
		return type == ResultSet.TYPE_FORWARD_ONLY;
	}

	@Override
	public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
		// Both parts must match: a forward-only type with updatable concurrency returns false.
		return type == ResultSet.TYPE_FORWARD_ONLY && concurrency == ResultSet.CONCUR_READ_ONLY;
	}

	@Override
	public int getJDBCMajorVersion() throws SQLException {
		// With getJDBCMinorVersion this reports JDBC 4.0.
		return 4;
	}

	@Override
	public int getJDBCMinorVersion() throws SQLException {
		return 0;
	}

	@Override
	public int getDatabaseMajorVersion() throws SQLException {
		// Each call runs getDatabaseProductVersion again, so a provider with a version query is
		// queried once for the major and once more for the minor part.
		return databaseVersionPart(0);
	}

	@Override
	public int getDatabaseMinorVersion() throws SQLException {
		return databaseVersionPart(1);
	}

	/**
	 * The given dot-separated part of getDatabaseProductVersion as a number; 0 where the part is
	 * missing or no number.
	 */
	private int databaseVersionPart(int part) throws SQLException {
		// String.valueOf makes a null version the text "null", which fails to parse and so gives
		// 0. The split is on a literal dot: "12.4.1" gives 12 for part 0 and 4 for part 1, "12"
		// gives 0 for part 1 and "12.4b" gives 0 for part 1 through the caught
		// NumberFormatException.
		String[] versionParts = String.valueOf(getDatabaseProductVersion()).split("[.]");
		try {
			return part < versionParts.length ? Integer.parseInt(versionParts[part]) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public int getSQLStateType() throws SQLException {
		// Reports SQL-standard SQLState codes rather than X/Open ones.
		return sqlStateSQL;
	}

	@Override
	public RowIdLifetime getRowIdLifetime() throws SQLException {
		// ROWID values are reported as unsupported.
		return RowIdLifetime.ROWID_UNSUPPORTED;
	}

	// ---------------------------------------------------------------- names and terms

	@Override
	public String getIdentifierQuoteString() throws SQLException {
		// A double quote encloses identifiers in SQL sent to the source.
		return "\"";
	}

	@Override
	public String getSQLKeywords() throws SQLException {
		// An empty string lists no keywords beyond the standard ones; the four function lists
		// below are empty in the same way.
		return "";
	}

	@Override
	public String getNumericFunctions() throws SQLException {
		return "";
	}

	@Override
	public String getStringFunctions() throws SQLException {
		return "";
	}

	@Override
	public String getSystemFunctions() throws SQLException {
		return "";
	}

	@Override
	public String getTimeDateFunctions() throws SQLException {
		return "";
	}

	/**
	 * SQLPattern knows no escape character.
	 */
	@Override
	public String getSearchStringEscape() throws SQLException {
		return "";
	}

	@Override
	public String getExtraNameCharacters() throws SQLException {
		return "";
	}

	@Override
	public String getSchemaTerm() throws SQLException {
		// The three terms below are the plain words for schema, procedure and catalog.
		return "schema";
	}

	@Override
	public String getProcedureTerm() throws SQLException {
		return "procedure";
	}

	@Override
	public String getCatalogTerm() throws SQLException {
		return "catalog";
	}

	@Override
	public boolean isCatalogAtStart() throws SQLException {
		// With the separator below, a qualified name starts with the catalog and separates the
		// parts with a dot.
		return true;
	}

	@Override
	public String getCatalogSeparator() throws SQLException {
		return ".";
	}

	// ---------------------------------------------------------------- what a read-only query source does

	@Override
	public boolean supportsSchemasInDataManipulation() throws SQLException {
		// These true answers describe the query language the source accepts; none of them changes
		// what this class returns elsewhere.
		return true;
	}

	@Override
	public boolean supportsCatalogsInDataManipulation() throws SQLException {
		return true;
	}

	@Override
	public boolean supportsColumnAliasing() throws SQLException {
		return true;
	}

	@Override
	public boolean supportsTableCorrelationNames() throws SQLException {
		return true;
	}

	@Override
	public boolean supportsExpressionsInOrderBy() throws SQLException {
		return true;
	}

	@Override
	public boolean supportsOrderByUnrelated() throws SQLException {
		return true;
	}

	@Override
	public boolean supportsGroupBy() throws SQLException {
		return true;
	}

	@Override
	public boolean supportsGroupByUnrelated() throws SQLException {
		return true;
	}

	@Override
	public boolean supportsGroupByBeyondSelect() throws SQLException {
		return true;
	}

	@Override
	public boolean supportsLikeEscapeClause() throws SQLException {
		return true;
	}

	@Override
	public boolean supportsNonNullableColumns() throws SQLException {
		return true;
	}

	@Override
	public boolean supportsMinimumSQLGrammar() throws SQLException {
		return true;
	}

	@Override
	public boolean supportsOuterJoins() throws SQLException {
		return true;
	}

	@Override
	public boolean supportsLimitedOuterJoins() throws SQLException {
		return true;
	}

	@Override
	public boolean supportsSubqueriesInComparisons() throws SQLException {
		return true;
	}

	@Override
	public boolean supportsSubqueriesInExists() throws SQLException {
		return true;
	}

	@Override
	public boolean supportsSubqueriesInIns() throws SQLException {
		return true;
	}

	@Override
	public boolean supportsCorrelatedSubqueries() throws SQLException {
		return true;
	}

	@Override
	public boolean supportsUnion() throws SQLException {
		return true;
	}

	@Override
	public boolean supportsUnionAll() throws SQLException {
		return true;
	}

	@Override
	public boolean supportsBatchUpdates() throws SQLException {
		return true;
	}

	@Override
	public boolean allTablesAreSelectable() throws SQLException {
		return true;
	}

	@Override
	public boolean nullPlusNonNullIsNull() throws SQLException {
		return true;
	}

	// ---------------------------------------------------------------- what it does not

	@Override
	public boolean allProceduresAreCallable() throws SQLException {
		// The false answers below match a source without updates, transactions, stored-procedure
		// calls or schema changes.
		return false;
	}

	@Override
	public boolean nullsAreSortedHigh() throws SQLException {
		return false;
	}

	@Override
	public boolean nullsAreSortedLow() throws SQLException {
		return false;
	}

	@Override
	public boolean nullsAreSortedAtStart() throws SQLException {
		return false;
	}

	@Override
	public boolean nullsAreSortedAtEnd() throws SQLException {
		return false;
	}

	@Override
	public boolean usesLocalFiles() throws SQLException {
		return false;
	}

	@Override
	public boolean usesLocalFilePerTable() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsMixedCaseIdentifiers() throws SQLException {
		// With storesMixedCaseIdentifiers true, identifiers are treated as case-insensitive and
		// kept in the case they were written in; quoted identifiers get the same pair of answers
		// below.
		return false;
	}

	@Override
	public boolean storesUpperCaseIdentifiers() throws SQLException {
		return false;
	}

	@Override
	public boolean storesLowerCaseIdentifiers() throws SQLException {
		return false;
	}

	@Override
	public boolean storesMixedCaseIdentifiers() throws SQLException {
		return true;
	}

	@Override
	public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
		return false;
	}

	@Override
	public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
		return false;
	}

	@Override
	public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
		return false;
	}

	@Override
	public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
		return true;
	}

	@Override
	public boolean supportsAlterTableWithAddColumn() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsAlterTableWithDropColumn() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsConvert() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsConvert(int fromType, int toType) throws SQLException {
		// Every pair of types is answered false, matching supportsConvert().
		return false;
	}

	@Override
	public boolean supportsDifferentTableCorrelationNames() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsMultipleResultSets() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsMultipleTransactions() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsCoreSQLGrammar() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsExtendedSQLGrammar() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsANSI92EntryLevelSQL() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsANSI92IntermediateSQL() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsANSI92FullSQL() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsIntegrityEnhancementFacility() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsFullOuterJoins() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsSchemasInProcedureCalls() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsSchemasInTableDefinitions() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsSchemasInIndexDefinitions() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsCatalogsInProcedureCalls() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsCatalogsInTableDefinitions() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsPositionedDelete() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsPositionedUpdate() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsSelectForUpdate() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsStoredProcedures() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsSubqueriesInQuantifieds() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsOpenStatementsAcrossRollback() throws SQLException {
		return false;
	}

	@Override
	public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsTransactions() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsDataManipulationTransactionsOnly() throws SQLException {
		return false;
	}

	@Override
	public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
		return false;
	}

	@Override
	public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
		return false;
	}

	@Override
	public boolean ownUpdatesAreVisible(int type) throws SQLException {
		return false;
	}

	@Override
	public boolean ownDeletesAreVisible(int type) throws SQLException {
		return false;
	}

	@Override
	public boolean ownInsertsAreVisible(int type) throws SQLException {
		return false;
	}

	@Override
	public boolean othersUpdatesAreVisible(int type) throws SQLException {
		return false;
	}

	@Override
	public boolean othersDeletesAreVisible(int type) throws SQLException {
		return false;
	}

	@Override
	public boolean othersInsertsAreVisible(int type) throws SQLException {
		return false;
	}

	@Override
	public boolean updatesAreDetected(int type) throws SQLException {
		return false;
	}

	@Override
	public boolean deletesAreDetected(int type) throws SQLException {
		return false;
	}

	@Override
	public boolean insertsAreDetected(int type) throws SQLException {
		return false;
	}

	@Override
	public boolean supportsSavepoints() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsNamedParameters() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsMultipleOpenResults() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsGetGeneratedKeys() throws SQLException {
		return false;
	}

	@Override
	public boolean locatorsUpdateCopy() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsStatementPooling() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
		return false;
	}

	@Override
	public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
		return false;
	}

	@Override
	public boolean generatedKeyAlwaysReturned() throws SQLException {
		return false;
	}

	// ---------------------------------------------------------------- limits: 0, none known

	@Override
	public int getMaxBinaryLiteralLength() throws SQLException {
		// JDBC reads 0 as no limit or an unknown one; every limit below gives the same answer.
		return 0;
	}

	@Override
	public int getMaxCharLiteralLength() throws SQLException {
		return 0;
	}

	@Override
	public int getMaxColumnNameLength() throws SQLException {
		return 0;
	}

	@Override
	public int getMaxColumnsInGroupBy() throws SQLException {
		return 0;
	}

	@Override
	public int getMaxColumnsInIndex() throws SQLException {
		return 0;
	}

	@Override
	public int getMaxColumnsInOrderBy() throws SQLException {
		return 0;
	}

	@Override
	public int getMaxColumnsInSelect() throws SQLException {
		return 0;
	}

	@Override
	public int getMaxColumnsInTable() throws SQLException {
		return 0;
	}

	@Override
	public int getMaxConnections() throws SQLException {
		return 0;
	}

	@Override
	public int getMaxCursorNameLength() throws SQLException {
		return 0;
	}

	@Override
	public int getMaxIndexLength() throws SQLException {
		return 0;
	}

	@Override
	public int getMaxSchemaNameLength() throws SQLException {
		return 0;
	}

	@Override
	public int getMaxProcedureNameLength() throws SQLException {
		return 0;
	}

	@Override
	public int getMaxCatalogNameLength() throws SQLException {
		return 0;
	}

	@Override
	public int getMaxRowSize() throws SQLException {
		return 0;
	}

	@Override
	public int getMaxStatementLength() throws SQLException {
		return 0;
	}

	@Override
	public int getMaxStatements() throws SQLException {
		return 0;
	}

	@Override
	public int getMaxTableNameLength() throws SQLException {
		return 0;
	}

	@Override
	public int getMaxTablesInSelect() throws SQLException {
		return 0;
	}

	@Override
	public int getMaxUserNameLength() throws SQLException {
		return 0;
	}

	// ---------------------------------------------------------------- Wrapper

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		// True for this class and for any of its supertypes or interfaces, such as
		// DatabaseMetaData or Wrapper, since the class must be assignable to iface.
		return iface.isAssignableFrom(DatabaseMetaDataImpl.class);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		// The only object returned is this one; any interface it does not implement ends in the
		// SQLException below, whose message names both the requested class and this one.
		if (isWrapperFor(iface))
			return (T) this;
		throw new SQLException("Cannot unwrap to " + iface.getCanonicalName() + ". Do you mean "
				+ getClass().getCanonicalName() + " instead?");
	}
}
