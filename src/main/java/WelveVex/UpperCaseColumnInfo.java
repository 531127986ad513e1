package WelveVex;

import java.util.List;

// Column info that carries its own upper-case name and label; toUpperCase()
// can copy it with all of its names converted to upper case.
public class UpperCaseColumnInfo extends ColumnInfo2
{
  public UpperCaseColumnInfo(
    int dataType,
    String columnName,
    String tableName,
    String catalogName,
    String upperCaseName,
    String schemaName,
    String upperCaseLabel,
    int columnSize,
    int displaySize,
    int precision,
    int scale,
    int nullability,
    boolean signed,
    boolean caseSensitive,
    boolean searchable,
    boolean writable,
    boolean definitelyWritable,
    boolean readOnly,
    boolean currency,
    String label,
    String typeName,
    List<String> columnTypes)
  {
    super(
      dataType, columnName, tableName, catalogName, schemaName, columnSize, displaySize, precision, scale,
      nullability, signed, caseSensitive, searchable, writable, definitelyWritable, readOnly, currency, label, typeName, columnTypes);
    this.upperCaseName = upperCaseName;
    this.upperCaseLabel = upperCaseLabel;
  }

  /**
   * A column of a result set as its metadata reports it: the type and its name, the length,
   * precision and display size, and the result set flags are given.
   */
  public UpperCaseColumnInfo(int ordinal, String catalogName, String schemaName, String tableName,
    String baseTableName, String columnName, String label, int dataType, String typeName, int length, int precision,
    int maxLength, boolean autoIncrement, boolean caseSensitive, boolean searchable, boolean currency, boolean signed,
    boolean nullable, boolean readOnly, boolean writable, boolean definitelyWritable, List<String> columnTypes)
  {
    super(ordinal, catalogName, schemaName, tableName, baseTableName, columnName, columnName, dataType, 0, length,
      precision, 0, false, false, false, nullable, readOnly, false, autoIncrement, null, null, columnTypes);
    this.label = label;
    this.typeName = typeName;
    this.displaySize = maxLength;
    this.caseSensitive = caseSensitive;
    this.searchable = searchable;
    this.currency = currency;
    this.signed = signed;
    this.writable = writable;
    this.definitelyWritable = definitelyWritable;
    this.upperCaseName = columnName;
    this.upperCaseLabel = label;
  }

  /**
   * A column of a query as the statement analyzer reports it: a table column under the table alias
   * and column alias the query gives it. The ordinal is its place in the query; sourceOrdinal, its
   * place in its own table, is not kept.
   */
  public UpperCaseColumnInfo(int ordinal, String catalogName, String schemaName, String tableName,
    String baseTableName, String columnName, String label, int dataType, String typeName, int length, int displaySize,
    int scale, boolean nullable, String remarks, int sourceOrdinal, boolean autoIncrement, boolean generated,
    boolean readOnly, boolean primaryKey, int precision, boolean hidden, List<String> columnTypes)
  {
    super(ordinal, catalogName, schemaName, tableName, baseTableName, columnName, columnName, dataType, 0, length,
      precision, scale, generated, false, hidden, nullable, readOnly, primaryKey, autoIncrement, remarks, null, columnTypes);
    this.label = label;
    this.typeName = typeName;
    this.displaySize = displaySize;
    this.upperCaseName = columnName;
    this.upperCaseLabel = label;
  }

  /**
   * Names, sizes and flags come from columnInfo, while dataType, catalog, schema and the two
   * upper-case strings come from the arguments.
   */
  public static UpperCaseColumnInfo fromColumnInfo(
    int dataType,
    String catalogName,
    String upperCaseName,
    String schemaName,
    String upperCaseLabel,
    ColumnInfo2 columnInfo)
  {
    return new UpperCaseColumnInfo(
      dataType,
      catalogName,
      schemaName,
      columnInfo.getTableName(),
      upperCaseName,
      columnInfo.getColumnName(),
      upperCaseLabel,
      columnInfo.getType(),
      columnInfo.getTypeCode(),
      columnInfo.getColumnSize(),
      columnInfo.getPrecision(),
      columnInfo.getScale(),
      columnInfo.isGenerated(),
      columnInfo.isOwned(),
      columnInfo.isHidden(),
      columnInfo.isNullable(),
      columnInfo.isReadOnly(),
      columnInfo.primaryKey,
      columnInfo.isAutoIncrement(),
      columnInfo.getDescription(),
      columnInfo.getReferences(),
      HeaderListUtil.toPairList(columnInfo));
  }

  public static UpperCaseColumnInfo toUpperCase(UpperCaseColumnInfo info, int mode)
  {
    // A null info dereferences here, so callers must pass a non-null value; mode 0 returns a plain
    // copy with names unchanged.
    if (info == null || mode == 0)
      return (UpperCaseColumnInfo)info.copy();

    String columnName = null;
    String tableName = null;
    String catalogName = null;
    String upperCaseName = null;
    String schemaName = null;
    String upperCaseLabel = null;

    // Only bit 1 of mode triggers conversion; any mode without it yields a copy whose six name
    // fields are all null, not the originals.
    if ((mode & 1) > 0) {
      columnName = info.getColumnName();
      tableName = info.getTableName();
      catalogName = info.getCatalogName();
      upperCaseName = info.getUpperCaseName();
      schemaName = info.getSchemaName();
      upperCaseLabel = info.getUpperCaseLabel();

      if (columnName != null)
        columnName = columnName.toUpperCase();

      if (tableName != null)
        tableName = tableName.toUpperCase();

      if (catalogName != null)
        catalogName = catalogName.toUpperCase();

      if (upperCaseName != null)
        upperCaseName = upperCaseName.toUpperCase();

      if (schemaName != null)
        schemaName = schemaName.toUpperCase();

      if (upperCaseLabel != null)
        upperCaseLabel = upperCaseLabel.toUpperCase();
    }

    // Types, sizes, flags, description, references and column types are carried over unchanged;
    // only the six name fields depend on mode.
    return new UpperCaseColumnInfo(
      info.ordinal,
      catalogName,
      schemaName,
      tableName,
      upperCaseName,
      columnName,
      upperCaseLabel,
      info.jdbcType,
      info.typeCode,
      info.colSize,
      info.numPrecision,
      info.numScale,
      info.generated,
      info.owned,
      info.hidden,
      info.nullable,
      info.readOnly,
      info.primaryKey,
      info.autoIncrementFlag,
      info.description,
      info.references,
      info.columnTypes);
  }

  @Override
  public String getUpperCaseName()
  {
    return upperCaseName;
  }

  @Override
  public String getUpperCaseLabel()
  {
    return upperCaseLabel;
  }

  /**
   * The fields the constructor takes are passed through to it, so the copy keeps the upper-case
   * name and label that a base-class copy would not carry.
   */
  @Override
  public ColumnInfo2 copy()
  {
    return new UpperCaseColumnInfo(
      ordinal,
      catalogName,
      schemaName,
      tableName,
      upperCaseName,
      columnName,
      upperCaseLabel,
      jdbcType,
      typeCode,
      colSize,
      numPrecision,
      numScale,
      generated,
      owned,
      hidden,
      nullable,
      readOnly,
      primaryKey,
      autoIncrementFlag,
      description,
      references,
      columnTypes);
  }

  /**
   * Returns copy() instead of calling super.clone(), so the result is always an
   * UpperCaseColumnInfo built through the constructor.
   */
  @Override
  public Object clone() throws CloneNotSupportedException
  {
    return copy();
  }

  private String upperCaseName;
  private String upperCaseLabel;
}
