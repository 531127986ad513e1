package WelveVex;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Describes one table or view: its catalog, schema, name and type, its remarks, whether it is
 * hidden, and its extra attributes. The attributes are a flat list of name/value pairs, as for
 * ColumnInfo2; the properties text given on construction is reported as the "Properties"
 * attribute when the list does not hold one.
 */
public class TableInfo2
{
  private final String catalog;
  private final String schema;
  private final String table;
  private final String type;
  private final String properties;
  private final String remarks;
  private final boolean hidden;
  private final List<String> extraInfo;

  public TableInfo2(String catalog, String schema, String table, String type, String properties, String remarks, boolean hidden, List options)
  {
    this.catalog = catalog;
    this.schema = schema;
    this.table = table;
    this.type = type;
    this.properties = properties;
    this.remarks = remarks;
    this.hidden = hidden;
    this.extraInfo = options;
  }

  public String getCatalog() { return catalog; }
  public String getCatalogName() { return catalog; }
  public String getSchema() { return schema; }
  public String getSchemaName() { return schema; }
  public String getTable() { return table; }
  public String getTableName() { return table; }
  public String getName() { return table; }
  public String getType() { return type; }
  public String getTableType() { return type; }
  public String getRemarks() { return remarks; }

  /**
   * The properties text given on construction.
   */
  public String getDescription() { return properties; }

  /**
   * The flag given on construction; hidden tables are not written to.
   */
  public boolean isReadOnly() { return hidden; }

  /**
   * The table with new names, type, description, remarks and flag, and the extra attributes of
   * the source.
   */
  public static TableInfo2 copy(TableInfo2 source, String catalog, String schema, String table, String type,
      String description, String remarks, boolean readOnly)
  {
    return new TableInfo2(catalog, schema, table, type, description, remarks, readOnly, source.extraInfo);
  }

  /**
   * Hidden tables are the system tables: they are listed only when asked for.
   */
  public boolean isSystemTable() { return hidden; }

  public String getExtraInfo(String name)
  {
    String value = HeaderListUtil.getHeaderValue(extraInfo, name);
    if (value == null && properties != null && "Properties".equalsIgnoreCase(name))
      return properties;
    return value;
  }

  public String getProperty(String name) { return getExtraInfo(name); }

  /**
   * The extra attributes that have a value, by name.
   */
  public Hashtable<String, String> getProperties()
  {
    Hashtable<String, String> result = new Hashtable<String, String>();
    for (String name : getExtraInfoNames())
    {
      String value = getExtraInfo(name);
      if (value != null)
        result.put(name, value);
    }
    return result;
  }

  public String[] getExtraInfoNames()
  {
    List<String> names = new ArrayList<String>();
    if (extraInfo != null)
      for (int i = 0; i < extraInfo.size(); i += 2)
        names.add(String.valueOf(extraInfo.get(i)));
    return names.toArray(new String[names.size()]);
  }
}
