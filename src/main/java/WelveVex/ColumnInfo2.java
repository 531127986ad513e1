package WelveVex;

import java.sql.DatabaseMetaData;
import java.sql.Types;
import java.util.List;

/**
 * The description of a column as the metadata calls hand it on: a Column, with the ways to copy
 * one under other names.
 */
public class ColumnInfo2 extends Column
{
  protected ColumnInfo2()
  {
  }

  public ColumnInfo2(String name, String label)
  {
    super(name, label);
  }

  public ColumnInfo2(String name, int jdbcType, int size)
  {
    this(-1, null, null, null, name, jdbcType, 0, size, size, 0, false, false, false, true, false, false, false, null, null, null);
  }

  /**
   * A copy of source that stands at another ordinal position.
   */
  public ColumnInfo2(int ordinal, Column source)
  {
    source.copyTo(this);
    this.ordinal = ordinal;
  }

  /**
   * A computed column: its name is the text of the expression, its type a string.
   */
  public ColumnInfo2(int ordinal, Object expression)
  {
    this(ordinal, null, null, null, String.valueOf(expression), Types.VARCHAR, 0, 2000, 2000, 0, false, false, false, true, true, false, false, null, null, null);
  }

  public ColumnInfo2(String tableName, String baseTableName, String columnName, String baseColumnName, int jdbcType, int size)
  {
    super(-1, null, null, tableName, baseTableName, columnName, baseColumnName, jdbcType, 0, size, size, 0,
      false, false, false, true, false, false, false, null, null, null);
  }

  public ColumnInfo2(int ordinal, String catalogName, String schemaName, String tableName, String columnName,
    int jdbcType, int typeCode, int colSize, int numPrecision, int numScale,
    boolean generated, boolean owned, boolean hidden, boolean nullable, boolean readOnly, boolean primaryKey, boolean autoIncrementFlag,
    String description, String references, List<String> attributes)
  {
    super(ordinal, catalogName, schemaName, tableName, columnName, jdbcType, typeCode, colSize, numPrecision, numScale,
      generated, owned, hidden, nullable, readOnly, primaryKey, autoIncrementFlag, description, references, attributes);
  }

  public ColumnInfo2(int ordinal, String catalogName, String schemaName, String tableName, String baseColumnName,
    String columnName, String label, int jdbcType, int colSize, int numScale,
    boolean generated, boolean owned, boolean hidden, boolean nullable, boolean readOnly, boolean primaryKey, boolean autoIncrementFlag,
    String description, String defaultValue, List<String> attributes)
  {
    super(ordinal, catalogName, schemaName, tableName, baseColumnName, columnName, label, jdbcType, colSize, numScale,
      generated, owned, hidden, nullable, readOnly, primaryKey, autoIncrementFlag, description, defaultValue, attributes);
  }

  public ColumnInfo2(int ordinal, String catalogName, String schemaName, String tableName, String baseTableName,
    String columnName, String baseColumnName, int jdbcType, int typeCode, int colSize, int numPrecision, int numScale,
    boolean generated, boolean owned, boolean hidden, boolean nullable, boolean readOnly, boolean primaryKey, boolean autoIncrementFlag,
    String description, String references, List<String> attributes)
  {
    super(ordinal, catalogName, schemaName, tableName, baseTableName, columnName, baseColumnName, jdbcType, typeCode, colSize,
      numPrecision, numScale, generated, owned, hidden, nullable, readOnly, primaryKey, autoIncrementFlag, description, references,
      attributes);
  }

  /**
   * A column whose provider type code is not known.
   */
  public ColumnInfo2(int ordinal, String catalogName, String schemaName, String tableName, String columnName,
    int jdbcType, int colSize, int numPrecision, int numScale,
    boolean generated, boolean owned, boolean hidden, boolean nullable, boolean readOnly, boolean primaryKey, boolean autoIncrementFlag,
    String description, String references, List<String> attributes)
  {
    this(ordinal, catalogName, schemaName, tableName, columnName, jdbcType, 0, colSize, numPrecision, numScale,
      generated, owned, hidden, nullable, readOnly, primaryKey, autoIncrementFlag, description, references, attributes);
  }

  /**
   * A column as a flattened schema gives it: its type name, its nullability code, its default, and
   * the source column and type it stands for.
   */
  public ColumnInfo2(int ordinal, String catalogName, String schemaName, String tableName, String columnName,
    int jdbcType, String typeName, int colSize, int numPrecision, int numScale, int nullability,
    boolean autoIncrementFlag, boolean readOnly, boolean primaryKey, boolean unique,
    String description, String defaultValue, String sourceColumn, String sourceType, List<String> attributes)
  {
    this(ordinal, catalogName, schemaName, tableName, tableName, columnName, sourceColumn, jdbcType, 0, colSize, numPrecision,
      numScale, false, false, false, nullability != DatabaseMetaData.columnNoNulls, readOnly, primaryKey, autoIncrementFlag,
      description, null, attributes);
    this.nullability = nullability;
    this.typeName = typeName != null ? typeName : sourceType;
    this.unique = unique;
    this.defaultValue = defaultValue;
  }

  /**
   * The columns as ColumnInfo2, each copied unless it is one already.
   */
  static ColumnInfo2[] from(Column[] columns)
  {
    if (columns == null || columns instanceof ColumnInfo2[])
      return (ColumnInfo2[]) columns;
    ColumnInfo2[] infos = new ColumnInfo2[columns.length];
    for (int i = 0; i < columns.length; i++)
      infos[i] = columns[i] instanceof ColumnInfo2 ? (ColumnInfo2) columns[i] : new ColumnInfo2(columns[i].getOrdinal(), columns[i]);
    return infos;
  }

  /**
   * Copies source with the names, type and flags given; its attributes are kept.
   */
  public static ColumnInfo2 copy(ColumnInfo2 source, int ordinal, String catalogName, String schemaName, String tableName,
    String baseTableName, String columnName, String baseColumnName, int jdbcType, int typeCode, int colSize, int numPrecision,
    int numScale, boolean nullable, boolean autoIncrementFlag, boolean unique, boolean readOnly, boolean hidden, boolean primaryKey,
    boolean generated, String description, String references)
  {
    ColumnInfo2 info = new ColumnInfo2(ordinal, catalogName, schemaName, tableName, baseTableName, columnName, baseColumnName,
      jdbcType, typeCode, colSize, numPrecision, numScale, generated, source.owned, hidden, nullable, readOnly, primaryKey, autoIncrementFlag,
      description, references, source.columnTypes);
    info.unique = unique;
    info.label = source.label;
    info.defaultValue = source.defaultValue;
    return info;
  }

  /**
   * Copies source under another table and names, with the native type name given.
   */
  public static ColumnInfo2 copy(ColumnInfo2 source, int ordinal, String catalogName, String schemaName, String tableName,
    String label, String columnName, String typeName, int jdbcType, int typeCode, int colSize, String typeLabel, int numScale,
    boolean generated, boolean searchable, boolean signed, boolean nullable, boolean readOnly, boolean primaryKey, boolean identity,
    String description, List<String> attributes)
  {
    ColumnInfo2 info = new ColumnInfo2(ordinal, catalogName, schemaName, tableName, tableName, columnName, source.baseColumnName,
      jdbcType, typeCode, colSize, source.numPrecision, numScale, generated, source.owned, source.hidden, nullable, readOnly, primaryKey,
      identity, description, source.references, attributes);
    info.label = label;
    info.typeName = typeName != null ? typeName : typeLabel;
    info.searchable = searchable;
    info.signed = signed;
    info.defaultValue = source.defaultValue;
    return info;
  }

  public static ColumnInfo2 copyWithPosition(ColumnInfo2 source, int ordinal, String catalogName, String schemaName,
    String tableName, String columnName, int jdbcType, int typeCode, int colSize, int numScale, int radix,
    boolean generated, boolean owned, boolean hidden, boolean nullable, boolean readOnly, boolean primaryKey, boolean autoIncrementFlag,
    String description, String references, List<String> attributes, int displaySize)
  {
    ColumnInfo2 info = new ColumnInfo2(ordinal, catalogName, schemaName, tableName, columnName, jdbcType, typeCode, colSize,
      source.numPrecision, numScale, generated, owned, hidden, nullable, readOnly, primaryKey, autoIncrementFlag, description, references, attributes);
    info.displaySize = displaySize;
    info.label = source.label;
    return info;
  }

  /**
   * Copies source under other names, for a column whose raw name and label differ from the
   * ones shown.
   */
  public static ColumnInfo2 copyWith(ColumnInfo2 source, String catalogName, String schemaName, String tableName,
    String rawName, String rawLabel, String name, String label, int jdbcType, String typeName, int colSize, int numPrecision,
    int numScale, int radix, int nullability, boolean searchable, boolean signed, boolean readOnly, boolean primaryKey,
    boolean autoIncrementFlag, String defaultValue, String remarks)
  {
    ColumnInfo2 info = new ColumnInfo2(source.ordinal, catalogName, schemaName, tableName, tableName, name, rawName, jdbcType,
      source.typeCode, colSize, numPrecision, numScale, source.generated, source.owned, source.hidden,
      nullability != DatabaseMetaData.columnNoNulls, readOnly, primaryKey, autoIncrementFlag, remarks, source.references, source.columnTypes);
    info.nullability = nullability;
    info.label = label;
    info.rawLabel = rawLabel;
    info.typeName = typeName;
    info.searchable = searchable;
    info.signed = signed;
    info.defaultValue = defaultValue;
    return info;
  }

  public static ColumnInfo2 copyWithNames(ColumnInfo2 source, String catalogName, String schemaName, String owner,
    String tableName, String baseTableName, String columnName, String baseColumnName, int jdbcType, String typeName,
    int colSize, int bufferLength, int decimalDigits, int radix, int nullable, String remarks, String columnDef,
    int sqlDataType, int sqlDatetimeSub, int charOctetLength, int ordinalPosition, String isNullable)
  {
    ColumnInfo2 info = new ColumnInfo2(ordinalPosition, catalogName, schemaName, tableName, baseTableName, columnName,
      baseColumnName, jdbcType, source.typeCode, colSize, source.numPrecision, decimalDigits, source.generated, source.owned,
      source.hidden, nullable != DatabaseMetaData.columnNoNulls, source.readOnly, source.primaryKey, source.autoIncrementFlag, remarks,
      source.references, source.columnTypes);
    info.nullability = nullable;
    info.typeName = typeName;
    info.defaultValue = columnDef;
    info.owner = owner;
    return info;
  }

  /**
   * Mode 0 gives a plain copy; with bit 1 set, the names are upper-cased.
   */
  public static ColumnInfo2 toUpperCase(ColumnInfo2 info, int mode)
  {
    ColumnInfo2 copy = info.copy();
    if ((mode & 1) > 0) {
      copy.catalogName = upper(copy.catalogName);
      copy.schemaName = upper(copy.schemaName);
      copy.tableName = upper(copy.tableName);
      copy.baseTableName = upper(copy.baseTableName);
      copy.columnName = upper(copy.columnName);
      copy.baseColumnName = upper(copy.baseColumnName);
      copy.label = upper(copy.label);
    }
    return copy;
  }

  @Override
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

}
