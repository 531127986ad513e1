package WelveVex;

import java.sql.JDBCType;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Maps the java.sql.Types codes to the names the core shows for them: the Java class that a
 * value of the type is read as, the JDBC name of the type, and the short type names of the schema
 * files and of CAST ("string", "int", "datetime"...).
 */
public class JavaTypeMapper {

	/**
	 * The answer for a table that has no foreign keys.
	 */
	public static final ForeignKeyInfo[] EMPTY_FOREIGN_KEYS = new ForeignKeyInfo[0];

	protected JavaTypeMapper() {
	}

	/**
	 * The fully-qualified name of the class that ResultSet.getObject returns for a value of the
	 * type; java.lang.Object for a type with no class of its own.
	 */
	public static String getClassName(int sqlType) {
		switch (sqlType) {
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case Types.NCHAR:
		case Types.NVARCHAR:
		case Types.LONGNVARCHAR:
		case Types.CLOB:
		case Types.NCLOB:
			return "java.lang.String";
		case Types.BIT:
		case Types.BOOLEAN:
			return "java.lang.Boolean";
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
			return "java.lang.Integer";
		case Types.BIGINT:
			return "java.lang.Long";
		case Types.REAL:
			return "java.lang.Float";
		case Types.FLOAT:
		case Types.DOUBLE:
			return "java.lang.Double";
		case Types.NUMERIC:
		case Types.DECIMAL:
			return "java.math.BigDecimal";
		case Types.DATE:
			return "java.sql.Date";
		case Types.TIME:
		case Types.TIME_WITH_TIMEZONE:
			return "java.sql.Time";
		case Types.TIMESTAMP:
		case Types.TIMESTAMP_WITH_TIMEZONE:
			return "java.sql.Timestamp";
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
		case Types.BLOB:
			return "[B";
		case Types.ARRAY:
			return "java.sql.Array";
		case Types.SQLXML:
			return "java.sql.SQLXML";
		case Types.ROWID:
			return "java.sql.RowId";
		default:
			return "java.lang.Object";
		}
	}

	/**
	 * The JDBC name of the type, such as VARCHAR for 12, or the code itself where java.sql.Types
	 * defines none; for messages, so it never fails.
	 */
	public static String getTypeName(int sqlType) {
		try {
			return JDBCType.valueOf(sqlType).getName();
		} catch (IllegalArgumentException ex) {
			return String.valueOf(sqlType);
		}
	}

	public static String typeName(int sqlType) {
		return getTypeName(sqlType);
	}

	/**
	 * The short type name of the schema files for the type: the names that toTypeCode reads.
	 */
	public static String toJavaTypeName(int sqlType) {
		switch (sqlType) {
		case Types.BIT:
		case Types.BOOLEAN:
			return "boolean";
		case Types.TINYINT:
			return "tinyint";
		case Types.SMALLINT:
			return "short";
		case Types.INTEGER:
			return "int";
		case Types.BIGINT:
			return "long";
		case Types.REAL:
			return "float";
		case Types.FLOAT:
		case Types.DOUBLE:
			return "double";
		case Types.NUMERIC:
		case Types.DECIMAL:
			return "decimal";
		case Types.DATE:
			return "date";
		case Types.TIME:
		case Types.TIME_WITH_TIMEZONE:
			return "time";
		case Types.TIMESTAMP:
		case Types.TIMESTAMP_WITH_TIMEZONE:
			return "datetime";
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
		case Types.BLOB:
			return "binary";
		default:
			return "string";
		}
	}

	/**
	 * The java.sql.Types code of a short type name, as CAST resolves it ("uuid" is kept as
	 * text); an unknown name reads as VARCHAR.
	 */
	public static int toTypeCode(String javaType) {
		String name = (javaType == null) ? "" : javaType.toLowerCase();
		switch (name) {
		case "boolean":
			return Types.BOOLEAN;
		case "tinyint":
			return Types.TINYINT;
		case "short":
			return Types.SMALLINT;
		case "int":
			return Types.INTEGER;
		case "long":
			return Types.BIGINT;
		case "float":
			return Types.REAL;
		case "double":
			return Types.DOUBLE;
		case "decimal":
			return Types.DECIMAL;
		case "date":
			return Types.DATE;
		case "time":
			return Types.TIME;
		case "datetime":
			return Types.TIMESTAMP;
		case "binary":
			return Types.VARBINARY;
		default:
			return Types.VARCHAR;
		}
	}

	/**
	 * Whether the table name is one of the core's own system tables (named sys_...), which are
	 * answered by the core rather than by the source.
	 */
	public static boolean isSpecialName(String tableName) {
		return tableName != null && tableName.toLowerCase().startsWith("sys_");
	}

	/**
	 * Whether the table is a system table of the core (see isSpecialName); catalog and schema do not
	 * change the answer.
	 */
	public static boolean isSystemTable(String catalog, String schema, String table) {
		return isSpecialName(table);
	}

	/**
	 * The table name as the metadata queries take it, with its brackets escaped (see
	 * BracketEscaper), so that the name is matched as it is written.
	 */
	public static String normalizeTableName(String table) {
		return BracketEscaper.escapeBrackets(table);
	}

	/**
	 * Whether the name can be the name of a stored procedure script: a plain name, with no
	 * wildcard and no path in it.
	 */
	public static boolean isScriptProcedure(String procedureName) {
		if (procedureName == null || procedureName.trim().length() == 0) {
			return false;
		}
		for (char c : new char[] { '%', '*', '?', '/', '\\' }) {
			if (procedureName.indexOf(c) > -1) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The table that a temporary or cache name stands for: "Orders#TEMP" and "Orders#CACHE" are
	 * Orders; other names are kept.
	 */
	public static String mapName(String tableName) {
		if (tableName == null) {
			return null;
		}
		int index = tableName.lastIndexOf('#');
		if (index > 0) {
			String suffix = tableName.substring(index + 1);
			if (suffix.equalsIgnoreCase("TEMP") || suffix.equalsIgnoreCase("CACHE")) {
				return tableName.substring(0, index);
			}
		}
		return tableName;
	}

	/**
	 * The columns of a one-row table such as DUAL: a single nullable VARCHAR(1) column, DUMMY.
	 */
	public static ColumnInfo2[] describeTable(String catalog, String schema, String table) {
		return new ColumnInfo2[] { new ColumnInfo2(0, catalog, schema, table, "DUMMY", Types.VARCHAR, 1, 1, 0,
			false, false, false, true, true, false, false, null, null, null) };
	}

	/**
	 * The columns that the rows of a table script describe (the rows of
	 * SchemaResolver.getObjectInfo, the first of which names the table), built as the scripted
	 * metadata builds them for the connection.
	 */
	public static QueryStats buildColumns(List rows, ProviderConnection connection) throws Exception {
		List<ColumnInfo2> columns = new ArrayList<ColumnInfo2>();
		if (rows != null && rows.size() > 0) {
			MetadataTable first = (MetadataTable) rows.get(0);
			new ScriptedDatabaseMetaData(connection, null).addColumnDescriptors(first.getRaw("other:catalog"),
				first.getRaw("other:schema"), first.getRaw("info:name"), (List<MetadataTable>) rows, columns);
		}
		return new QueryStats(columns.toArray(new ColumnInfo2[columns.size()]));
	}

	/**
	 * The column size, precision and scale of a type, with the values not given (null) taken from
	 * the type's defaults: those of the connection's type provider, of the given provider, or the
	 * shared defaults.
	 */
	public static int[] mapTypes(Object settings, int sqlType, String columnSize, String precision, String scale,
		boolean keyColumn) throws Exception {
		AbstractTypeDescriptorProvider provider = null;
		if (settings instanceof AbstractTypeDescriptorProvider) {
			provider = (AbstractTypeDescriptorProvider) settings;
		} else if (settings instanceof CDataConnection) {
			provider = ((CDataConnection) settings).getTypeProvider();
		}
		if (provider == null) {
			provider = AbstractTypeDescriptorProvider.defaults;
		}
		ConversionInfo info = provider.resolveDescriptor(sqlType, columnSize, precision, scale, keyColumn);
		return new int[] { info.columnSize, info.precision, info.scale };
	}

	public static int[] resolveTypes(Object settings, int sqlType, String columnSize, String precision, String scale,
		boolean keyColumn) throws Exception {
		return mapTypes(settings, sqlType, columnSize, precision, scale, keyColumn);
	}
}
