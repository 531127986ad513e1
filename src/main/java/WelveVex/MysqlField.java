package WelveVex;

/**
 * One column definition of a MySQL result set (Protocol::ColumnDefinition41). The names follow how
 * the result set reads them: tableName holds the database (schema) of the column, schemaName the
 * table alias, originalTableName the table, label the column name and catalogName the column
 * alias.
 */
class MysqlField {
	public static final int NOT_NULL_FLAG = 1;
	public static final int PRI_KEY_FLAG = 2;
	public static final int BLOB_FLAG = 16;
	public static final int UNSIGNED_FLAG = 32;
	public static final int AUTO_INCREMENT_FLAG = 512;
	/**
	 * The collation id of the binary character set.
	 */
	public static final int BINARY_CHARSET = 63;

	public String catalog;
	public String tableName;
	public String schemaName;
	public String originalTableName;
	public String catalogName;
	public String label;
	public short charsetIndex;
	public int length;
	public int mysqlType;
	public int flags;
	public short decimals;
	public String defaultValue;
	private CharsetSpec converter;

	public CharsetSpec getConverter() {
		return this.converter;
	}

	public void setConverter(CharsetSpec converter) {
		this.converter = converter;
	}

	/**
	 * The MySQL type code of the column.
	 */
	public int getSqlType() {
		return this.mysqlType;
	}

	public boolean isUnsigned() {
		return (this.flags & UNSIGNED_FLAG) != 0;
	}

	public boolean isBinary() {
		return this.charsetIndex == BINARY_CHARSET;
	}

	public boolean isBlob() {
		return (this.flags & BLOB_FLAG) != 0;
	}

	public boolean isNotNull() {
		return (this.flags & NOT_NULL_FLAG) != 0;
	}

	public boolean isPrimaryKey() {
		return (this.flags & PRI_KEY_FLAG) != 0;
	}

	public boolean isAutoIncrement() {
		return (this.flags & AUTO_INCREMENT_FLAG) != 0;
	}
}
