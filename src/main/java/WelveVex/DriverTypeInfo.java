package WelveVex;

/**
 * A data type entry of a provider's type list, with the driver-side details (JDBC type name,
 * SQL type, create format) that the connectors fill in. It is a TypeInfo, so the type lookups
 * of BaseDatabase read it as one.
 */
public class DriverTypeInfo extends TypeInfo {
	public String jdbcTypeName;
	public String nativeTypeName;
	public String typeFormat;
	public int sqlType;
	public int size;
	public int maxLength;
	public boolean flexibleSize;
	public boolean preferred;
	public boolean simpleType;
	public boolean caseSensitive;
	public boolean unsigned;
}
