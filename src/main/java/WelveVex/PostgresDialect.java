/*
 * PostgreSQL dialect that supplies the driver class, type name strings, double-quote identifier
 * quoting, an ALTER TABLE rename and an INSERT ... ON CONFLICT upsert. It renders parsed
 * statements through a DialectBase made for its shared SqlDialect.
 */
package WelveVex;

import java.sql.SQLException;
import java.util.List;

class PostgresDialect extends DatabaseDialect {
	/**
	 * One PostgreSqlDialect shared by every instance, returned by getMetaDataFactory and used by
	 * renderQuery.
	 */
	private static final SqlDialect dialectTypes = new PostgreSqlDialect();
	public static final String DRIVER_CLASS_NAME = "org.postgresql.Driver";

	PostgresDialect() {

	}

	public String getDefaultDriverClassName() {
		return DRIVER_CLASS_NAME;
	}

	public SqlDialect getMetaDataFactory() {
		return dialectTypes;
	}

	public String getNullValue() {
		return "?";
	}

	public String getLabel() {
		return "date";
	}

	public String getCatalogName() {
		return "timestamp";
	}

	public String getTypeName() {
		return "time";
	}

	public String getFloatType() {
		return "float";
	}

	protected int getMaxScale() {
		return 0x1f;
	}

	public String getBigIntType() {
		return "bigint";
	}

	public String getIntegerType() {
		return "integer";
	}

	public String getSmallIntType() {
		return "smallint";
	}

	public String getBooleanType() {
		return "boolean";
	}

	public String getSchemaName() {
		return "text";
	}

	/**
	 * The flag is ignored; a length of 50 gives varchar(50).
	 */
	public String getVarcharType(final boolean b, final int length) {
		return "varchar(" + length + ")";
	}

	public String getAutoIncrementClause() {
		return " SERIAL Primary Key";
	}

	public String getQuoteFormat() {
		return "\"%s\"";
	}

	/**
	 * Names go in unquoted, e.g. a and b give ALTER TABLE a RENAME TO b.
	 */
	public String renameTable(final String oldName, final String newName) throws Exception {
		final StringBuilder sb = new StringBuilder();
		this.getSettings();
		sb.append("ALTER TABLE ");
		sb.append(oldName);
		sb.append(" RENAME TO ");
		sb.append(newName);
		return (sb.toString());
	}

	protected DatabaseDialect getSharedDialect() {
		// A new instance on every call.
		return new PostgresDialect();
	}

	@Override
	public Object convertObject(Object o, final int sqlType) throws SQLException {
		if (o == null) {
			return null;
		}
		// For type code 16 a Boolean is kept as is; otherwise the value is true only when it
		// equals Integer 1, and any other value, including Long 1 or "1", becomes false.
		if (sqlType == 16) {
			o = (o instanceof Boolean) ? o : o.equals(Integer.valueOf(1));
		}
		else {
			o = super.convertObject(o, sqlType);
		}
		return o;
	}

	@Override
	public String renderQuery(final ParsedStatement command) throws Exception {
		final SqlSyntax settings = this.getSettings();
		// A DialectBase is created on every call and given the current settings before rendering.
		final DialectBase instance = DialectBase.createFor(this.getMetaDataFactory());
		instance.setConnectionInfo(settings);
		return (instance.render(command.getNode()));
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
		return true;
	}

	@Override
	public String buildUpsert(final String targetTable, final String sourceTable, final List<String> columns, final int[] keyIndexes) throws Exception {
		// Columns [id, name] with keyIndexes [0] give INSERT INTO t SELECT * FROM s ON CONFLICT
		// (q(id)) DO UPDATE SET q(id)=excluded.q(id),q(name)=excluded.q(name), where q is
		// quoteName. Key columns are updated too, and SELECT * maps by position, so the source
		// columns must be in target order.
		final StringBuilder sb = new StringBuilder();
		final StringBuilder sb2 = new StringBuilder();
		for (int i = 0; i < keyIndexes.length; ++i) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(this.quoteName(columns.get(keyIndexes[i])));
		}
		for (int j = 0; j < columns.size(); ++j) {
			final String s = columns.get(j);
			if (sb2.length() > 0) {
				sb2.append(",");
			}
			sb2.append(this.quoteName(s)).append("=").append("excluded.").append(this.quoteName(s));
		}
		return "INSERT INTO " + targetTable + " SELECT * FROM " + sourceTable + " ON CONFLICT (" + sb + ") DO UPDATE SET " + sb2.toString();
	}

	@Override
	public String getVersionQuery() throws Exception {
		// A fixed string is returned; no query is sent.
		return "9.5.0";
	}

	@Override
	public String quote(String string) {
		// Embedded quotes are doubled before wrapping, so a"b becomes "a""b", and an empty string
		// becomes "".
		if (!StringUtils2.isEmpty(string) && string.indexOf('\"') != -1) {
			string = StringUtils2.replace(string, "\"", "\"\"");
		}
		return String.format(this.getQuoteFormat(), string);
	}
}
