/*
 * Supplies fixed type names and capability flags for one dialect, with the driver class name given
 * to the constructor. Types and values pass through unchanged, and queries are rendered by a
 * QueryBuilder made from a fixed name and this dialect's getSettings().
 */
package WelveVex;

import java.sql.SQLException;

class SqliteDialect extends DatabaseDialect {
	
	private String typeName;

	public SqliteDialect(String typeName) {
		super();
		this.typeName = typeName;
	}

	@Override
	public String getDefaultDriverClassName() {
		return typeName;
	}


	@Override
	public String smallIntTypeName() {
		return "SMALLINT";
	}

	@Override
	public String bitTypeName() {
		return "BIT";
	}

	@Override
	public String integerTypeName() {
		return "INTEGER";
	}

	@Override
	public String bigIntTypeName() {
		return "BIGINT";
	}

	@Override
	public String doubleTypeName() {
		return "DOUBLE";
	}

	@Override
	public String getTypeName() {
		return "TIME";
	}

	@Override
	public String getLabel() {
		return "DATE";
	}

	@Override
	public String getCatalogName() {
		return "TIMESTAMP";
	}

	@Override
	public String getSchemaName() {
		return "BINARY";
	}

	/**
	 * The fixed flag is ignored; Length 16 gives "BINARY(16)".
	 */
	@Override
	public String typeNameWithLength(boolean fixed, int Length) {

		return StringUtil2.format("{0}({1})", new String[] { "BINARY", Length + "" });
	}

	/**
	 * Precision 10 and scale 2 give "DECIMAL(10, 2)".
	 */
	@Override
	public String typeNameWithPrecision(int precision, int scale) {
		return StringUtil2.format("{0}({1}, {2})", new String[] { "DECIMAL", precision + "", scale + "" });
	}

	@Override
	public boolean supportsLimit() {
		return true;
	}

	@Override
	public boolean supportsOffset() {
		return true;
	}

	@Override
	public boolean supportsDecimal() {
		return true;
	}

	/**
	 * Formatting a name through this pattern wraps it in square brackets, e.g. [name].
	 */
	@Override
	public String getQuoteFormat() {
		return "[%s]";
	}

	/**
	 * Identity mapping: the JDBC type code, and in convertObject the value, come back exactly as
	 * given.
	 */
	@Override
	public int mapType(int jdbcType) {
		return jdbcType;
	}

	@Override
	public Object convertObject(Object value, int jdbcType) throws SQLException {
		return value;
	}

	@Override
	public String renderQuery(ParsedStatement expression) throws Exception {
		// A new builder on each call, so separate renders share no builder state.
		QueryBuilder qb = QueryBuilder.create("Sqlite");	
		qb.setGenerator(getSettings());
		return qb.render(expression.getNode());
	}

	

	/**
	 * Returns a fresh instance with the same driver class name on each call rather than this one.
	 */
	@Override
	protected DatabaseDialect getSharedDialect() {	   
		return new SqliteDialect(typeName);		
	}

	@Override
	public String getIndexName(String tableName, String indexname) throws Exception {
		return null;
	}

	@Override
	protected int getMaxScale() {
		return 0;
	}

	@Override
	public SqlDialect getMetaDataFactory() {
		return null;
	}
	}
