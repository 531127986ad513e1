package WelveVex;

import java.sql.DatabaseMetaData;
import java.sql.JDBCType;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Describes one column of a table or a result: where it comes from (catalog, schema, table,
 * base names), its type (JDBC type code, provider type code, size, precision and scale), its flags
 * and its extra attributes. The attributes are a flat list of name/value pairs, such as
 * "SystemDataType", "varchar".
 *
 * The public fields hold the column as a table definition states it, in the text of a column
 * clause (name, type name, length, scale, default, flags) that the SQL builders and dialects
 * write; the name, the nullable and key flags, the description, default and type name are shared
 * by both views.
 */
public class Column implements Cloneable
{
  protected int ordinal = -1;
  protected String catalogName;
  protected String schemaName;
  protected String tableName;
  protected String baseTableName;
  protected String columnName;
  protected String baseColumnName;
  protected String label;
  protected int jdbcType;
  protected int typeCode;
  protected int colSize;
  protected int displaySize;
  protected int numPrecision;
  protected int numScale;
  protected int nullability = DatabaseMetaData.columnNullable;
  protected boolean generated;
  protected boolean owned;
  protected boolean hidden;
  protected boolean readOnly;
  public boolean primaryKey;
  protected boolean autoIncrementFlag;
  public boolean unique;
  protected boolean signed;
  protected boolean caseSensitive;
  protected boolean searchable = true;
  protected boolean writable = true;
  protected boolean definitelyWritable;
  protected boolean currency;
  public String description;
  protected String references;
  public String defaultValue;
  public String typeName;
  protected List<String> columnTypes;

  public String name;
  public String dataType;
  public String sqlType;
  public String rsbDataType;
  public String length;
  public String size;
  public String columnSize;
  public String maxLength;
  public String precision;
  public String scale;
  public String columnDefault;
  public String comment;
  public String collation;
  public String extra = "";
  public String extraClause;
  public String identity;
  public String autoIncrement;
  public boolean nullable = true;
  public boolean isNullable = true;
  public boolean isKey;
  public boolean required;
  public boolean checkType;
  private String foreignKeyTable;
  private String foreignKeyColumn;

  public Column()
  {
  }

  public Column(String name, String label)
  {
    this.name = name;
    this.columnName = name;
    this.label = label;
  }

  public Column(String name, int jdbcType, int size)
  {
    this(-1, null, null, null, name, jdbcType, 0, size, size, 0, false, false, false, true, false, false, false, null, null, null);
  }

  public Column(int ordinal, String catalogName, String schemaName, String tableName, String columnName,
    int jdbcType, int typeCode, int colSize, int numPrecision, int numScale,
    boolean generated, boolean owned, boolean hidden, boolean nullable, boolean readOnly, boolean primaryKey, boolean autoIncrementFlag,
    String description, String references, List<String> attributes)
  {
    this(ordinal, catalogName, schemaName, tableName, tableName, columnName, columnName, jdbcType, typeCode, colSize, numPrecision, numScale,
      generated, owned, hidden, nullable, readOnly, primaryKey, autoIncrementFlag, description, references, attributes);
  }

  /**
   * The form used for a column of a query: the table is known by its alias, the column by its base
   * name, its name and its label.
   */
  public Column(int ordinal, String catalogName, String schemaName, String tableName, String baseColumnName,
    String columnName, String label, int jdbcType, int colSize, int numScale,
    boolean generated, boolean owned, boolean hidden, boolean nullable, boolean readOnly, boolean primaryKey, boolean autoIncrementFlag,
    String description, String defaultValue, List<String> attributes)
  {
    this(ordinal, catalogName, schemaName, tableName, tableName, columnName, baseColumnName, jdbcType, 0, colSize, colSize, numScale,
      generated, owned, hidden, nullable, readOnly, primaryKey, autoIncrementFlag, description, null, attributes);
    this.label = label;
    this.defaultValue = defaultValue;
  }

  public Column(int ordinal, String catalogName, String schemaName, String tableName, String baseTableName,
    String columnName, String baseColumnName, int jdbcType, int typeCode, int colSize, int numPrecision, int numScale,
    boolean generated, boolean owned, boolean hidden, boolean nullable, boolean readOnly, boolean primaryKey, boolean autoIncrementFlag,
    String description, String references, List<String> attributes)
  {
    this.ordinal = ordinal;
    this.catalogName = catalogName;
    this.schemaName = schemaName;
    this.tableName = tableName;
    this.baseTableName = baseTableName;
    this.columnName = columnName;
    this.baseColumnName = baseColumnName;
    this.jdbcType = jdbcType;
    this.typeCode = typeCode;
    this.colSize = colSize;
    this.displaySize = colSize;
    this.numPrecision = numPrecision;
    this.numScale = numScale;
    this.generated = generated;
    this.owned = owned;
    this.hidden = hidden;
    this.nullability = nullable ? DatabaseMetaData.columnNullable : DatabaseMetaData.columnNoNulls;
    this.nullable = nullable;
    this.isNullable = nullable;
    this.name = columnName;
    this.readOnly = readOnly;
    this.writable = !readOnly;
    this.primaryKey = primaryKey;
    this.autoIncrementFlag = autoIncrementFlag;
    this.description = description;
    this.references = references;
    this.columnTypes = attributes;
    this.signed = isNumeric(jdbcType);
    this.caseSensitive = isCharacter(jdbcType);
    this.currency = false;
  }

  protected String rawLabel;
  protected String owner;

  protected void copyTo(Column to)
  {
    to.ordinal = ordinal;
    to.catalogName = catalogName;
    to.schemaName = schemaName;
    to.tableName = tableName;
    to.baseTableName = baseTableName;
    to.columnName = columnName;
    to.baseColumnName = baseColumnName;
    to.label = label;
    to.rawLabel = rawLabel;
    to.owner = owner;
    to.jdbcType = jdbcType;
    to.typeCode = typeCode;
    to.colSize = colSize;
    to.displaySize = displaySize;
    to.numPrecision = numPrecision;
    to.numScale = numScale;
    to.nullability = nullability;
    to.generated = generated;
    to.owned = owned;
    to.hidden = hidden;
    to.readOnly = readOnly;
    to.primaryKey = primaryKey;
    to.autoIncrementFlag = autoIncrementFlag;
    to.unique = unique;
    to.signed = signed;
    to.caseSensitive = caseSensitive;
    to.searchable = searchable;
    to.writable = writable;
    to.definitelyWritable = definitelyWritable;
    to.currency = currency;
    to.description = description;
    to.references = references;
    to.defaultValue = defaultValue;
    to.typeName = typeName;
    to.columnTypes = columnTypes == null ? null : new ArrayList<String>(columnTypes);
    to.name = name;
    to.dataType = dataType;
    to.sqlType = sqlType;
    to.rsbDataType = rsbDataType;
    to.length = length;
    to.size = size;
    to.columnSize = columnSize;
    to.maxLength = maxLength;
    to.precision = precision;
    to.scale = scale;
    to.columnDefault = columnDefault;
    to.comment = comment;
    to.collation = collation;
    to.extra = extra;
    to.extraClause = extraClause;
    to.identity = identity;
    to.autoIncrement = autoIncrement;
    to.required = required;
    to.checkType = checkType;
    to.nullable = nullable;
    to.isNullable = isNullable;
    to.isKey = isKey;
    to.foreignKeyTable = foreignKeyTable;
    to.foreignKeyColumn = foreignKeyColumn;
  }

  static boolean isNumeric(int type)
  {
    switch (type) {
      case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT: case Types.FLOAT:
      case Types.REAL: case Types.DOUBLE: case Types.NUMERIC: case Types.DECIMAL:
        return true;
      default:
        return false;
    }
  }

  static boolean isCharacter(int type)
  {
    switch (type) {
      case Types.CHAR: case Types.VARCHAR: case Types.LONGVARCHAR: case Types.NCHAR: case Types.NVARCHAR:
      case Types.LONGNVARCHAR: case Types.CLOB: case Types.NCLOB:
        return true;
      default:
        return false;
    }
  }

  // names

  public int getOrdinal() { return ordinal; }
  public int getOrdinalPosition() { return ordinal; }
  public int getPosition() { return ordinal; }
  public int getIndex() { return ordinal; }
  public String getCatalog() { return catalogName; }
  public String getCatalogName() { return catalogName; }
  public String getBaseCatalogName() { return catalogName; }
  public String getSchema() { return schemaName; }
  public String getSchemaName() { return schemaName; }
  public String getBaseSchemaName() { return schemaName; }
  public String getOwnerName() { return owner != null ? owner : schemaName; }
  public String getTable() { return tableName; }
  public String getTableName() { return tableName; }
  public String getTableAlias() { return tableName; }
  public String getBaseTableName() { return baseTableName != null ? baseTableName : tableName; }
  public String getName() { return name != null ? name : columnName; }
  public String getColumnName() { return getName(); }
  public String getRawName() { return columnName; }
  public String getColumn() { return columnName; }
  public String getIdentifier() { return columnName; }
  public String getOriginalName() { return getBaseColumnName(); }
  public String getBaseColumnName() { return baseColumnName != null ? baseColumnName : columnName; }
  public String getSourceColumn() { return getBaseColumnName(); }
  public String getLabel() { return label != null ? label : getName(); }
  public String getColumnLabel() { return getLabel(); }
  public String getAlias() { return getLabel(); }
  public String getOriginalAlias() { return label; }
  public String getRawLabel() { return rawLabel != null ? rawLabel : label; }

  static String upper(String s)
  {
    return s == null ? null : s.toUpperCase();
  }

  public ColumnInfo2 copy()
  {
    ColumnInfo2 c = new ColumnInfo2();
    copyTo(c);
    return c;
  }

  @Override
  public Object clone() throws CloneNotSupportedException
  {
    return copy();
  }

  public String getUpperCaseName() { return upper(getName()); }
  public String getUpperCaseLabel() { return upper(getLabel()); }

  /**
   * The table-qualified name, "table.column", or the column alone when the table is unknown.
   */
  public String getQualifiedName()
  {
    String table = getTableName();
    return table == null || table.length() == 0 ? getName() : table + "." + getName();
  }

  // type

  public int getDataType() { return jdbcType; }
  public int getType() { return jdbcType; }
  public int getSqlType() { return jdbcType; }
  public int getJdbcType() { return jdbcType; }
  public int getColumnType() { return jdbcType; }
  public int getSqlDataType() { return jdbcType; }
  public int getTypeValue() { return jdbcType; }
  public int getTypeCode() { return typeCode; }
  public int getSubType() { return typeCode; }
  public int getFlags() { return typeCode; }
  public int getStorageMode() { return typeCode; }

  /**
   * The datetime subcode of the type: 1 date, 2 time, 3 timestamp, 0 for any other type.
   */
  public int getSqlDatetimeSub()
  {
    switch (jdbcType) {
      case Types.DATE: return 1;
      case Types.TIME: return 2;
      case Types.TIMESTAMP: return 3;
      default: return 0;
    }
  }

  public String getTypeName()
  {
    if (typeName != null)
      return typeName;
    String system = getAttribute("SystemDataType");
    if (system != null)
      return system;
    try {
      return JDBCType.valueOf(jdbcType).getName();
    } catch (IllegalArgumentException e) {
      return null;
    }
  }

  public String getNativeTypeName() { return getAttribute("SystemDataType"); }
  public String getTypeLabel() { return getTypeName(); }
  public int getColumnSize() { return colSize; }
  public int getSize() { return colSize; }
  public int getLength() { return colSize; }
  public int getMaxLength() { return colSize; }
  public int getBufferLength() { return colSize; }
  public int getCharOctetLength() { return isCharacter(jdbcType) ? colSize : 0; }
  public int getBitLength() { return colSize * 8; }
  public int getDisplaySize() { return displaySize; }
  public int getWidth() { return displaySize; }
  public int getPrecision() { return numPrecision; }
  public int getScale() { return numScale; }
  public int getDecimals() { return numScale; }
  public int getDecimalDigits() { return numScale; }
  public int getConversionContext() { return numScale; }
  public int getConversionOptions() { return numScale; }
  public int getTypeInfo() { return numScale; }
  public int getSettings() { return numScale; }
  public int getRadix() { return isNumeric(jdbcType) ? 10 : 0; }
  public int getNumPrecRadix() { return getRadix(); }

  // flags

  public int getNullability() { return nullable ? (nullability == DatabaseMetaData.columnNoNulls ? DatabaseMetaData.columnNullable : nullability) : DatabaseMetaData.columnNoNulls; }
  public int getNullable() { return getNullability(); }
  public boolean isNullable() { return nullable; }
  public String getIsNullable() { return isNullable() ? "YES" : "NO"; }
  public boolean isGenerated() { return generated; }
  public boolean getGenerated() { return generated; }
  public boolean isOwned() { return owned; }
  public boolean isCatalogued() { return owned; }
  public boolean isHidden() { return hidden; }
  public boolean getHidden() { return hidden; }
  public boolean isVisible() { return !hidden; }
  public boolean isReadOnly() { return readOnly; }
  public boolean getReadOnly() { return readOnly; }
  public boolean isWritable() { return writable && !readOnly; }
  public boolean isInsertable() { return isWritable(); }
  public boolean isUpdatable() { return isWritable(); }
  public boolean isDefinitelyWritable() { return definitelyWritable; }
  public boolean isKey() { return primaryKey || isKey; }
  public boolean isPrimaryKey() { return isKey(); }
  public boolean getPrimaryKey() { return isKey(); }
  public boolean isAutoIncrement() { return autoIncrementFlag; }
  public boolean getAutoIncrement() { return autoIncrementFlag; }
  public boolean isIdentity() { return autoIncrementFlag; }
  public boolean isUnique() { return unique || isKey(); }
  public boolean getUnique() { return isUnique(); }
  public boolean isSigned() { return signed; }
  public boolean isCaseSensitive() { return caseSensitive; }
  public boolean isSearchable() { return searchable; }
  public boolean isCurrency() { return currency; }
  public boolean isValid()
  {
    String valid = getAttribute("IsValidInWhere");
    return valid == null || valid.equalsIgnoreCase("true");
  }
  public boolean isSet() { return jdbcType == Types.ARRAY; }
  public boolean isDeleteFlag() { return "_cdatasync_deleted".equalsIgnoreCase(getName()); }

  // text

  public String getDescription() { return description != null ? description : comment; }
  public String getRemarks() { return getDescription(); }
  public String getComment() { return getDescription(); }
  public String getDefaultValue() { return defaultValue; }
  public String getDefault() { return defaultValue; }
  public String getColumnDef() { return defaultValue; }
  public String getReference() { return references; }
  public String getReferences() { return references; }
  public String getSourceType() { return getNativeTypeName(); }
  public String getIndexDefinition() { return getAttribute("IndexDefinition"); }

  // attributes: name/value pairs

  public List<String> getHeaderList() { return columnTypes; }
  public List<String> getOptions() { return columnTypes; }
  public List<String> getProperties() { return columnTypes; }

  public String getAttribute(String name)
  {
    return HeaderListUtil.getHeaderValue(columnTypes, name);
  }

  public String getProperty(String name) { return getAttribute(name); }
  public String getExtraInfo(String name) { return getAttribute(name); }
  public String getHeader(String name) { return getAttribute(name); }
  public String getInfo(String name) { return getAttribute(name); }

  public String[] getHeaderNames()
  {
    List<String> names = new ArrayList<String>();
    if (columnTypes != null)
      for (int i = 0; i < columnTypes.size(); i += 2)
        names.add(columnTypes.get(i));
    return names.toArray(new String[names.size()]);
  }

  public String[] getAttributeNames() { return getHeaderNames(); }

  public String[] getExtraInfoArray()
  {
    return columnTypes == null ? new String[0] : columnTypes.toArray(new String[columnTypes.size()]);
  }

  public void setAttribute(String name, String value)
  {
    if (columnTypes == null)
      columnTypes = new ArrayList<String>();
    for (int i = 0; i + 1 < columnTypes.size(); i += 2) {
      if (columnTypes.get(i).equalsIgnoreCase(name)) {
        columnTypes.set(i + 1, value);
        return;
      }
    }
    columnTypes.add(name);
    columnTypes.add(value);
  }

  /**
   * Copies col with the values given; the foreign key names the table and column it refers to.
   */
  public static ColumnInfo2 copyOf(Column col, String catalogName, String schemaName, String tableName, int jdbcType,
    String typeName, String columnName, int colSize, int numPrecision, int numScale, int nullability, String description,
    String defaultValue, boolean readOnly, boolean autoIncrementFlag, boolean generated, boolean unique, boolean hidden,
    boolean primaryKey, String foreignKeyTable, String foreignKeyColumn, int ordinal)
  {
    Column c = new ColumnInfo2(ordinal, catalogName, schemaName, tableName, columnName, jdbcType, col.getTypeCode(), colSize,
      numPrecision, numScale, generated, col.isOwned(), hidden, nullability != DatabaseMetaData.columnNoNulls, readOnly,
      primaryKey, autoIncrementFlag, description, col.getReferences(), col.getHeaderList());
    c.nullability = nullability;
    c.typeName = typeName;
    c.defaultValue = defaultValue;
    c.unique = unique;
    c.foreignKeyTable = foreignKeyTable;
    c.foreignKeyColumn = foreignKeyColumn;
    return (ColumnInfo2) c;
  }

  /**
   * The source name of a column is its base name when that differs from the name shown, and null
   * otherwise.
   */
  public String getSourceName()
  {
    String base = getBaseColumnName();
    return base == null || base.equals(getName()) ? null : base;
  }

  public String getTableType() { return getAttribute("TableType"); }
  public String getDisplayName() { return getLabel(); }

  public boolean isBlob()
  {
    switch (jdbcType) {
      case Types.BLOB: case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY:
        return true;
      default:
        return false;
    }
  }

  public String getForeignKeyTable()
  {
    if (foreignKeyTable != null)
      return foreignKeyTable;
    int dot = references == null ? -1 : references.lastIndexOf('.');
    return dot < 0 ? null : references.substring(0, dot);
  }

  public String getForeignKeyColumn()
  {
    if (foreignKeyColumn != null)
      return foreignKeyColumn;
    int dot = references == null ? -1 : references.lastIndexOf('.');
    return dot < 0 ? references : references.substring(dot + 1);
  }

  @Override
  public String toString()
  {
    return getQualifiedName();
  }
}
