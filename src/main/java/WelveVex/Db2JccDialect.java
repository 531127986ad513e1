/*
 * Describes how SQL is written for a DB2 JCC connection. Most methods return fixed type names,
 * feature flags and a quote pattern. renderQuery hands a parsed statement's node to a QueryBuilder
 * bound to this dialect's metadata factory. renderMerge builds a single MERGE statement from a
 * field list and the indexes of its key fields.
 */
package WelveVex;

import java.sql.SQLException;
import java.util.List;

class Db2JccDialect extends DatabaseDialect {

    /**
     * Created once and shared by every instance, so getMetaDataFactory returns the same object on
     * every call.
     */
    private static final DialectType DIALECT_TYPE = new DB2Dialect();

    public static final String DRIVER_CLASS_NAME = "com.ibm.db2.jcc.DB2Driver";

    
	@Override
    public DialectType getMetaDataFactory() {
        return DIALECT_TYPE;
    }

    
	@Override
    public String getDoubleTypeName() {
        return "DOUBLE";
    }

    
	@Override
    public String getCatalogName() {
        return "DATETIME";
    }

    
	@Override
    public String getDecimalTypeName(int precision, int scale) {
        return "DECIMAL";
    }

    
	@Override
    protected int getMaxScale() {
        return 31;
    }

    
	@Override
    public String getFloatTypeName() {
        return "DOUBLE";
    }

    
	@Override
    public String getIntTypeName() {
        return "INT";
    }

    
	@Override
    public String getSmallIntTypeName() {
        return "SMALLINT";
    }

    
	@Override
    public String getBitTypeName() {
        return "BIT";
    }

    
	@Override
    public String getSchemaName() {
        return "CLOB";
    }

    
	/**
	 * multibyte is ignored, so a width of 40 always gives VARCHAR(40).
	 */
	@Override
    public String getVarcharTypeName(boolean multibyte, int width) {
        return "VARCHAR(" + width + ")";
    }

    
	@Override
    public String getTypeName() {
        return "DATETIME";
    }

    
	@Override
    public String getDefaultDriverClassName() {
        return DRIVER_CLASS_NAME;
    }

    
	@Override
    public String getQuoteFormat() {
        return "\"%s\"";
    }


    
	/**
	 * Builds a new instance on each call rather than returning a cached one.
	 */
	@Override
    protected DatabaseDialect getSharedDialect() {
        return new Db2JccDialect();
    }

    
	@Override
    public Object convertObject(Object value, int type) throws SQLException {
        return value;
    }

    
	@Override
    public boolean supportsLimit() {
        return true;
    }

    
	@Override
    public boolean supportsOffset() {
        return false;
    }

    
	@Override
    public boolean supportsDecimal() {
        return false;
    }

    
	/**
	 * Every call throws the error built for code 404, so callers cannot get a sequence expression
	 * from this dialect.
	 */
	@Override
    public String getSequenceNextValue(String currentSchema, String sequenceName) throws Exception {
        throw ErrorCodes.createException(404);
    }

    
	/**
	 * The builder is created for the metadata factory and then given the settings as its
	 * generator, and only after that renders the statement's node. That order matters because
	 * buildSql runs with the generator already set.
	 */
	@Override
    public String renderQuery(ParsedStatement alias) throws Exception {
        QueryBuilder builder = QueryBuilder.createFor(getMetaDataFactory());
        builder.setGenerator(getSettings());
        return builder.buildSql(alias.getNode());
    }

    
	/**
	 * Returns a fixed version string. No query text is produced and nothing is sent to the server.
	 */
	@Override
    public String getVersionQuery() throws Exception {
        return "9.7.0";
    }

    
	/**
	 * Each field is quoted with quoteName. A field whose index appears in columns becomes part of
	 * the ON clause, and every other field goes into UPDATE SET. Every field is listed in the
	 * INSERT. For example, fields [ID, NAME] with columns {0} give ON (A.ID=B.ID), UPDATE SET
	 * A.NAME=B.NAME and INSERT (ID,NAME) VALUES (B.ID,B.NAME).
	 */
	@Override
    public String renderMerge(String targetTableExpr, String sourceTableExpr, List<String> fields,
            int[] columns) throws Exception {

        StringBuilder whereBuilder = new StringBuilder(), updateBuilder = new StringBuilder();
        StringBuilder namesBuilder = new StringBuilder(), valuesBuilder = new StringBuilder();
        for (int i = 0; i < fields.size(); i++) {
            String name = fields.get(i);
            if (namesBuilder.length() > 0)
                namesBuilder.append(",");
            namesBuilder.append(quoteName(name));

            boolean isPrimaryKey = false;
            // columns holds positions in fields, not names. An index that is listed twice adds its
            // equality to the ON clause twice. If no index matches any field, the ON clause is
            // left empty.
            for (int j = 0; j < columns.length; j++)
                if (columns[j] == i) {
                    isPrimaryKey = true;
                    if (whereBuilder.length() > 0)
                        whereBuilder.append(" AND ");
                    whereBuilder.append("A.").append(quoteName(name)).append("=").append("B.").append(quoteName(name));
                }

            if (!isPrimaryKey) {
                if (updateBuilder.length() > 0)
                    updateBuilder.append(",");
                updateBuilder.append("A.").append(quoteName(name)).append("=").append("B.").append(quoteName(name));
            }

            if (valuesBuilder.length() > 0)
                valuesBuilder.append(",");
            valuesBuilder.append("B.").append(quoteName(name));
        }

        // When every field is a key, updateBuilder stays empty and the WHEN MATCHED branch is left
        // out entirely. The statement always ends with a semicolon.
        return "MERGE INTO " + targetTableExpr + " AS A USING " + sourceTableExpr + " AS B ON (" + whereBuilder.toString() + ")"
                + (updateBuilder.length() > 0 ? " WHEN MATCHED THEN UPDATE SET " + updateBuilder.toString() : "")
                + " WHEN NOT MATCHED THEN INSERT (" + namesBuilder.toString() + ") VALUES (" + valuesBuilder.toString() + ");";
    }
}
