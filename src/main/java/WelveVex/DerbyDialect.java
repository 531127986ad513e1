/*
 * Derby SQL dialect covering type names and mappings, CREATE TABLE rewriting, RENAME and MERGE
 * statement text, and connections. renderQuery checks at most one auto-increment column, which
 * must be the sole INTEGER primary key, turns it into an IDENTITY clause and maps DATETIME and
 * TEXT columns before rendering. Connecting registers a shutdown hook first and then goes through
 * the base class. Booleans are mapped to integers both as JDBC types and as values.
 */
package WelveVex;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;
import java.util.Properties;

/**
 * Derby数据库
 */
class DerbyDialect extends DatabaseDialect {
    /**
     * Static, so every instance, including the ones getSharedDialect creates, returns the same
     * mapper.
     */
    private static final SqlDialect typeMapper = new ColumnSqlGenerator();

    public static final String EMBEDDED_DRIVER = "org.apache.derby.jdbc.EmbeddedDriver";
    public static final String CLIENT_DRIVER = "org.apache.derby.jdbc.ClientDriver";

    public DerbyDialect() {
    }

    @Override
    public SqlDialect getMetaDataFactory() {
        return typeMapper;
    }

    @Override
    public String getAutoIncrementClause() {
        return " INTEGER GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1)";
    }

    /**
     * 转换对象，将Boolean类型转为整型
     */
    @Override
    public Object convertObject(Object value, int jdbcType) throws SQLException {
        // Only a real Boolean sent as BOOLEAN is converted, so true becomes 1 and false becomes 0,
        // while any other value passes through unchanged.
        if (jdbcType == Types.BOOLEAN && value instanceof Boolean) {
            value = (boolean) (Boolean) value ? 1 : 0;
        }
        return value;
    }

    @Override
    public int mapType(int type) {
        // Only BOOLEAN is remapped (to INTEGER), which matches the value conversion in
        // convertObject; every other type code is returned as is.
        switch (type) {
            case Types.BOOLEAN:
                return Types.INTEGER;
        }
        return type;
    }

    @Override
    public String getCatalogName() {
        // This string is also the type renderQuery gives to DATETIME columns.
        return "timestamp";
    }

    @Override
    public String getDoubleTypeName() {
        return "double";
    }

    @Override
    public String getTypeName() {
        return "time";
    }

    @Override
    protected int getMaxScale() {
        return 31;
    }

    @Override
    public String getIntegerTypeName() {
        return "integer";
    }

    @Override
    public String getBigIntTypeName() {
        return "bigint";
    }

    @Override
    public String getShortTypeName() {
        return "smallint";
    }

    @Override
    public String getSmallIntTypeName() {
        return "smallint";
    }

    @Override
    public String getSchemaName() {
        return "CLOB";
    }

    @Override
    public String getVarcharType(boolean maxSize, int maxLength) {
        // 32672 is Derby's largest VARCHAR length. With maxSize false a length of 40000 gives
        // CLOB, while with maxSize true the same length still gives varchar(40000).
        if (!maxSize && maxLength > 32672) {
            return "CLOB";
        }
        return "varchar(" + maxLength + ")";
    }


    @Override
    public String getDefaultDriverClassName() {
        return EMBEDDED_DRIVER;
    }

    @Override
    public boolean supportsOffset() {
        // Offset, limit and decimal are all reported as unsupported, so callers relying on these
        // flags must not emit those constructs for Derby.
        return false;
    }

    @Override
    public boolean supportsLimit() {
        return false;
    }

    @Override
    public boolean supportsDecimal() {
        return false;
    }

    @Override
    public boolean isUpperCaseIdentifiers() {
        return true;
    }

    @Override
    protected DatabaseDialect getSharedDialect() {
        // A new instance is returned on each call, and it shares the static type mapper.
        return new DerbyDialect();
    }

    @Override
    public String renameTable(String sourceTableName, String targetTableName) throws Exception {
        // RENAME TABLE sourceTableName TO targetTableName
        StringBuilder buffer = new StringBuilder();
        buffer.append("RENAME TABLE ");
        buffer.append(sourceTableName);
        buffer.append(" TO ");
        buffer.append(targetTableName);
        return buffer.toString();
    }

    @Override
    public String renderQuery(ParsedStatement query) throws Exception {
        // 将CREATE TABLE中的自增列改写为Derby的IDENTITY子句，并转换DATETIME和TEXT类型
        if (query.asCreate() != null) {
            // Each column that has an extra clause must be a primary key, must be the only such
            // column and must be INTEGER, or the errors 406, 407 and 408 are thrown. Columns
            // without one only get their DATETIME or TEXT type mapped. For example, an id INTEGER
            // primary key with a clause plus a name TEXT column becomes an id column with the
            // IDENTITY clause and a name column of type CLOB.
            int count = 0;
            ColumnInfo2 foundIdentity = null;
            for (Object item : query.asCreate().getColumns()) {
                ColumnInfo2 column = (ColumnInfo2) item;
                if (column.extraClause == null || column.extraClause.length() <= 0) {
                    if (column.dataType.equalsIgnoreCase("DATETIME")) {
                        column.dataType = getCatalogName();
                    } else if (column.dataType.equalsIgnoreCase("TEXT")) {
                        column.dataType = "CLOB";
                    }
                } else {
                    if (!column.primaryKey) {
                        throw ErrorCodes.createException(406);
                    }
                    if (foundIdentity != null) {
                        throw ErrorCodes.createException(407);
                    }
                    if (!column.dataType.equalsIgnoreCase("INTEGER")) {
                        throw ErrorCodes.createException(408);
                    }
                    foundIdentity = column;
                }
                // Primary key columns are counted across all columns, including those without
                // an extra clause, so a second one is caught below.
                if (column.primaryKey) {
                    count++;
                }
            }
            // A composite key, where more than one column is a primary key, cannot be combined
            // with an identity column and fails with 409.
            if (foundIdentity != null) {
                if (count > 1) {
                    throw ErrorCodes.createException(409);
                }
                // The primary key flag is cleared because the IDENTITY clause now stands for the key
                // column.
                foundIdentity.primaryKey = false;
                foundIdentity.extraClause = "GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1)";
            }
        }

        // Rendering happens for every statement, with or without the CREATE rewrite, using the
        // shared mapper and this dialect's settings.
        QueryBuilder queryBuilder = QueryBuilder.createFor(getMetaDataFactory());
        queryBuilder.setGenerator(getSettings());
        return queryBuilder.render(query.getNode());
    }

    @Override
    public Connection connect(String url, ClassLoader loader) throws SQLException {
        return connect(url, loader, new Properties());
    }

    @Override
    public Connection connect(String url, ClassLoader loader, Properties extraProperties) throws SQLException {
        // Runs on every connect. Runtime rejects a hook that is already registered with
        // IllegalArgumentException, which is swallowed below, so repeated connects register the
        // hook only once.
        registerShutdownHook();
        return super.connect(url, loader, extraProperties);
    }

    private void registerShutdownHook() {
        // 当JVM关闭时，需要确保关闭线程
        try {
            Runtime.getRuntime().addShutdownHook(DerbyShutdownHook.INSTANCE);
        } catch (IllegalArgumentException e) {
            // 已经注册了钩子
        }
    }

    @Override
    public String quote(String identifier) {
        // Only a non-empty identifier is normalized, and an empty or null one goes straight into
        // the quote format.
        if (!StringUtils2.isEmpty(identifier)) {
            identifier = StringUtils2.normalize(identifier);
        }
        return String.format(getQuoteFormat(), identifier);
    }

    @Override
    public String buildMergeStatement(String tableName, String tableAlias, List<String> columnNames, int[] primaryKeyColumns) throws Exception {
        // 生成where子句
        StringBuilder whereClause = new StringBuilder();
        // 生成可能的update子句
        StringBuilder updateClause = new StringBuilder();
        // 生成可能的insert子句
        StringBuilder insertIdListClause = new StringBuilder();
        StringBuilder insertValueListClause = new StringBuilder();

        // Every column goes into the insert column and value lists. Key columns, chosen by index
        // in primaryKeyColumns, join the ON condition with AND, and all other columns go to the
        // update list. For columns id and name with key index 0, the result is ON (A.id=B.id),
        // UPDATE SET A.name=B.name, INSERT (id,name) VALUES (B.id,B.name), with names passed
        // through quoteName.
        for (int i = 0; i < columnNames.size(); i++) {
            String columnName = columnNames.get(i);
            if (insertIdListClause.length() > 0) {
                insertIdListClause.append(",");
            }
            insertIdListClause.append(quoteName(columnName));

            boolean keyColumn = false;
            for (int j = 0; j < primaryKeyColumns.length; j++) {
                if (primaryKeyColumns[j] == i) {
                    keyColumn = true;
                    if (whereClause.length() > 0) {
                        whereClause.append(" AND ");
                    }
                    whereClause.append("A.").append(quoteName(columnName)).append("=B.").append(quoteName(columnName));
                }
            }

            if (!keyColumn) {
                if (updateClause.length() > 0) {
                    updateClause.append(",");
                }
                updateClause.append("A.").append(quoteName(columnName)).append("=B.").append(quoteName(columnName));
            }

            if (insertValueListClause.length() > 0) {
                insertValueListClause.append(",");
            }
            insertValueListClause.append("B.").append(quoteName(columnName));
        }

        // When every column is a key, the update list is empty and the WHEN MATCHED branch is left
        // out entirely.
        return "MERGE INTO " + tableName + " AS A USING " + tableAlias + " AS B ON (" +
                whereClause.toString() + ")" + (updateClause.length() > 0 ? " WHEN MATCHED THEN UPDATE SET " + updateClause.toString() : "") +
                " WHEN NOT MATCHED THEN INSERT (" + insertIdListClause.toString() + ") VALUES (" + insertValueListClause.toString() + ")";
    }

    @Override
    public String getVersionQuery() throws Exception {
        // Returns a fixed string instead of SQL text.
        return "10.11";
    }
}
