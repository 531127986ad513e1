package WelveVex;

/**
 * Describes one parameter of a stored procedure: its position, the procedure it belongs to
 * (catalog, schema, name), its name and direction, its type (JDBC type code, type names, length,
 * precision and scale), whether it may be null or must be given, its description and its default
 * value.
 *
 * The direction codes are those of the parameter readers: 1 IN, 2 INOUT, 4 OUT, 5 RETURN and 6 a
 * result column.
 */
public class ProcedureParamInfo
{
  private int ordinal;
  private String id;
  private String catalog;
  private String schema;
  private String procedure;
  private String name;
  private int direction;
  private int dataType;
  private String typeCode;
  private int length;
  private int precision;
  private int scale;
  private boolean nullable;
  private boolean required;
  private String typeName;
  private String description;
  private String defaultValue;

  private ProcedureParamInfo()
  {
  }

  /**
   * A parameter whose precision is its length; typeCode is the type's name with its size.
   */
  public ProcedureParamInfo(int ordinal, String id, String catalog, String schema, String procedure, String name,
      int direction, int dataType, int length, String typeCode, int scale, boolean nullable, boolean required,
      String typeName, String description, String defaultValue)
  {
    this(ordinal, id, catalog, schema, procedure, name, direction, dataType, length, length, scale, nullable,
        required, typeName, description, defaultValue);
    this.typeCode = typeCode;
  }

  /**
   * A parameter whose type is named by typeName alone.
   */
  public ProcedureParamInfo(int ordinal, String id, String catalog, String schema, String procedure, String name,
      int direction, int dataType, int length, int precision, int scale, boolean nullable, boolean required,
      String typeName, String description, String defaultValue)
  {
    this.ordinal = ordinal;
    this.id = id;
    this.catalog = catalog;
    this.schema = schema;
    this.procedure = procedure;
    this.name = name;
    this.direction = direction;
    this.dataType = dataType;
    this.length = length;
    this.precision = precision;
    this.scale = scale;
    this.nullable = nullable;
    this.required = required;
    this.typeName = typeName;
    this.typeCode = typeName;
    this.description = description;
    this.defaultValue = defaultValue;
  }

  /**
   * A copy of info with the given values; the id and the type name are kept from info.
   */
  public static ProcedureParamInfo copy(ProcedureParamInfo info, int ordinal, int direction, String catalog,
      String schema, String procedure, String name, int dataType, String typeCode, int length, int precision,
      int scale, boolean nullable, String description, String defaultValue, boolean required)
  {
    ProcedureParamInfo result = new ProcedureParamInfo();
    result.ordinal = ordinal;
    result.id = info.id;
    result.catalog = catalog;
    result.schema = schema;
    result.procedure = procedure;
    result.name = name;
    result.direction = direction;
    result.dataType = dataType;
    result.typeCode = typeCode;
    result.length = length;
    result.precision = precision;
    result.scale = scale;
    result.nullable = nullable;
    result.required = required;
    result.typeName = info.typeName;
    result.description = description;
    result.defaultValue = defaultValue;
    return result;
  }

  public int getOrdinal() { return ordinal; }
  public String getId() { return id; }

  public String getCatalog() { return catalog; }
  public String getCatalogName() { return catalog; }
  public String getSchema() { return schema; }
  public String getSchemaName() { return schema; }
  public String getProcedureName() { return procedure; }

  /**
   * The procedure the parameter belongs to, which is the table of the columns built from it.
   */
  public String getLabel() { return procedure; }

  public String getName() { return name; }
  public String getParameterName() { return name; }

  public int getDirection() { return direction; }
  public int getMode() { return direction; }
  public int getParamType() { return direction; }

  public int getDataType() { return dataType; }
  public int getSqlType() { return dataType; }
  public String getTypeCode() { return typeCode; }
  public String getTypeName() { return typeName; }
  public int getLength() { return length; }
  public int getPrecision() { return precision; }
  public int getScale() { return scale; }

  public boolean getNullable() { return nullable; }
  public boolean isRequired() { return required; }
  public String getDescription() { return description; }
  public String getDefaultValue() { return defaultValue; }
}
