package WelveVex;

/**
 * Describes one data type of a provider: an entry of the sys_datatypes result and of the type
 * lookup by name (see BaseDatabase.findTypeInfos and DataTypeInfo).
 */
public class TypeInfo {
	/** The type name as listed in sys_datatypes. */
	public String name;
	/** The java.sql.Types code that the type maps to. */
	public int typeCode;
	/** The largest size (length or precision) of the type. */
	public int maxSize;
	/** The format used to create a column of the type; {0}, {1} take the create parameters. */
	public String createFormat;
	/** The names of the create parameters, for example "length" or "precision, scale". */
	public String createParams;
	public String localTypeName;
	public boolean useDefaultSize;
	public boolean fixedPrecision;
	public String maxScale;
	public String minScale;
	/** Other names that the type is looked up by. */
	public String[] aliases;

	public int dataType;
	public int length;
	public String typeName;
	public String baseTypeName;
	public int columnSize;
	public boolean fixedSize;
	public boolean fixedLength;
	public boolean fixedScale;
	public boolean mappable;
	public boolean defaultMapping;
	public boolean ignoresLength;
	public String defaultPrecision;
	public String defaultScale;
	public String literalPrefix;
	public String literalSuffix;

	public int precision;
	public int scale;
	public String catalog;
	public String schema;
	public boolean nullable;
	public boolean searchable;
	public String comment;
	public String remarks;
	public String[] enumValues;

	public TypeInfo() {
	}

	/**
	 * Creates the description of a column of a type table.
	 *
	 * @param name     the column name
	 * @param length   the length of the column
	 * @param dataType the java.sql.Types code of the column
	 */
	public TypeInfo(String name, int length, int dataType) {
		this.name = name;
		this.length = length;
		this.dataType = dataType;
		this.typeCode = dataType;
		this.maxSize = length;
	}
}
