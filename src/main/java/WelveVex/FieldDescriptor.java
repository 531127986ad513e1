package WelveVex;

/**
 * One column of a result set as the server describes it to a MySQL client (a column definition):
 * the field name, the table and its original name, the label and the original column name, with
 * the collation id, byte length, MySQL type code, flag bits and decimals.
 */
class FieldDescriptor {
	public final String name;
	public final String table;
	public final String originalTable;
	public final String label;
	public final String originalName;
	public final int charsetId;
	public final int length;
	public final int type;
	public final int flags;
	public final int decimals;

	public FieldDescriptor(String name, String table, String originalTable, String label, String originalName,
			int charsetId, int length, int type, int flags, int decimals) {
		this.name = name;
		this.table = table;
		this.originalTable = originalTable;
		this.label = label;
		this.originalName = originalName;
		this.charsetId = charsetId;
		this.length = length;
		this.type = type;
		this.flags = flags;
		this.decimals = decimals;
	}

	/**
	 * The field name; row values are stored under this key.
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * The label the client shows for the field.
	 */
	public String getLabel() {
		return this.label;
	}

	/**
	 * The name of the column the field is read from.
	 */
	public String getSourceName() {
		return this.originalName;
	}

	/**
	 * The MySQL type code of the column.
	 */
	public int getType() {
		return this.type;
	}
}
