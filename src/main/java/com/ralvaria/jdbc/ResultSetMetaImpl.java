/*
 * Reports JDBC column metadata for one result set by reading the schema array that the result
 * set's reader hands over when this object is built. JDBC column numbers are 1-based and each
 * schema lookup uses index col - 1. Per-column type codes are mapped through RDSADataType to a SQL
 * type or a display size, or through the connection's DatabaseMetaDataImpl to a type name. That
 * metadata object is fetched on first use and kept in dbmd. The remaining methods give the same
 * fixed answer for every column.
 */
package com.ralvaria.jdbc;

import com.ralvaria.rdsa.RDSADataType;
import com.ralvaria.rdsa.SchemaInfo;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

class ResultSetMetaImpl implements ResultSetMetaData {
    static boolean debug = false;

    ResultSetImpl rs = null;
    private DatabaseMetaDataImpl dbmd = null;
    /**
     * One entry per column, with index 0 holding column 1; it stays null when there is no result
     * set or no reader, and getColumnCount then reports 0.
     */
    private SchemaInfo[] rdsaSchema = null;

    private ResultSetMetaImpl() {
    }

    public ResultSetMetaImpl(ResultSetImpl resultSet) {
        rs = resultSet;
        // Both checks are needed because either the result set or its reader may be absent, and
        // then the schema is simply left null.
        if (rs != null && rs.rdsaReader != null) {
            rdsaSchema = rs.rdsaReader.getSchemaInfo();
        }
    }

    public String getCatalogName(int column) throws SQLException {
        // no oracle style Schemas Yet
        if (debug)
            System.out.println("RSMeta getCatalogName() -- Not implemented");
        return "<Catalog>";
    }

    public String getSchemaName(int column) throws SQLException {
        // no oracle style Schemas Yet
        if (debug)
            System.out.println("RSMeta getSchemaName() -- Not implemented");
        return "<Schema>";
    }

    public String getTableName(int column) throws SQLException {
        // Table names are not really a concept in PI...
        if (debug)
            System.out.println("RSMeta getTableName() -- Not implemented");
        return "<Table>";
    }

    @Override
    public String getColumnClassName(int column) throws SQLException {
        // we always return Object...
        return Object.class.getCanonicalName();
    }

    public int getColumnCount() {
        if (rdsaSchema == null)
            return 0;
        return rdsaSchema.length;
    }

    public int getColumnDisplaySize(int col) throws SQLException {
        if (rdsaSchema == null) {
            throw new SQLException("Invalid state: ResultSet Schema missing");
        }
        try {
            // Column 1 reads rdsaSchema[0]; a column of 0 or past the end throws
            // ArrayIndexOutOfBoundsException, which the catch below logs and wraps in
            // SQLException.
            int size = RDSADataType.get(rdsaSchema[col - 1].getType()).bufSize();
            rs.logger.finest("Col " + col + " : displaySize =" + size);
            return size;
        } catch (Exception e) {
            rs.logger.severe(e.getClass().getSimpleName() + ": " + e.getMessage());
            throw new SQLException(e);
        }
    }

    public String getColumnLabel(int i) throws SQLException {
        return getColumnName(i);
    }

    public String getColumnName(int i) throws SQLException {
        try {
            // A null schema array raises NullPointerException and is answered with an empty name
            // instead of an error, while an out-of-range column still becomes a SQLException.
            return rdsaSchema[i - 1].getName();
        } catch (NullPointerException e) {
            return ""; // no schema available
        } catch (Exception e) {
            throw new SQLException(e);
        }
    }

    public int getColumnType(int col) throws SQLException {
        try {
            return (RDSADataType.get(rdsaSchema[col - 1].getType()).sqlType());

        } catch (NullPointerException e) {
            // As in getColumnName, a null schema yields Types.NULL rather than an error.
            return Types.NULL; // no schema available
        } catch (Exception e) {
            throw new SQLException(e);
        }
    }

    public String getColumnTypeName(int col) throws SQLException {

        try {
            // without a result set, fall back to the column name
            if (rs == null && rdsaSchema != null) {
                return rdsaSchema[col - 1].getName();
            }

            // Fetched through the parent statement's connection only once, then cached in dbmd for
            // later calls.
            if (dbmd == null && rs != null) {
                dbmd = (DatabaseMetaDataImpl) rs.parent.getConnection().getMetaData();
            }
            // The code stays 0 when no schema is known, so the name is then looked up for type
            // code 0.
            int myType = 0;
            if (rdsaSchema != null) {
                myType = rdsaSchema[col - 1].getType();
            }

            // dbmd can only be unset here when rs and the schema are both null, and that case
            // becomes a SQLException.
            if (dbmd == null) {
                throw new Exception("Metadata error");
            }
            return (dbmd.getNameForRDSAType(myType));
        } catch (Exception e) {
            throw new SQLException(e);
        }
    }

    public int getPrecision(int col) throws SQLException {
        // precision is not reported
        return 0;
    }

    /**
     * Every column reports a scale of 1, whatever its type.
     */
    public int getScale(int col) throws SQLException {
        // 1 digit after "dot" sounds savest
        return 1;
    }

    public boolean isAutoIncrement(int column) throws SQLException {
        return false;
    }

    public boolean isCaseSensitive(int column) throws SQLException {
        // we are just always not case sensitive
        return false;
    }

    public boolean isCurrency(int column) throws SQLException {
        // no currency display is currently provided
        return false;
    }

    public boolean isDefinitelyWritable(int column) throws SQLException {
        return false;
    }

    public int isNullable(int column) throws SQLException {
        return ResultSetMetaData.columnNullable;
    }

    public boolean isReadOnly(int column) throws SQLException {
        return false;
    }

    public boolean isSearchable(int column) throws SQLException {
        return false;
    }

    public boolean isSigned(int column) throws SQLException {
        if (debug)
            System.out.println("RSMeta#isSigned(col) -- Not implemented");
        return false;
    }

    public boolean isWritable(int column) throws SQLException {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        try {
            rs.logger.info("Wrapper#isWrapperFor(java.lang.Class) -- true for java.sql.ResultSetMetaData ");
            // The check asks whether iface is a supertype of this class, so it is true for
            // ResultSetMetaData, Object and ResultSetMetaImpl itself.
            return iface.isAssignableFrom(ResultSetMetaImpl.class);
        } catch (Exception x) {
            throw new SQLException(x.getMessage(), x);
        }
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (isWrapperFor(iface)) {
            return (T) this;
        } else {
            throw new SQLException("Cannot unwrap to " + iface.getCanonicalName() + ". Do you mean " + super.getClass().getCanonicalName() + " instead?");
        }
    }

}
