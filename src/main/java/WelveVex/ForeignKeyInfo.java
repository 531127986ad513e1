package WelveVex;

import java.util.List;

/**
 * One column of a foreign key, as the metadata lookups of a connection give it. The table that
 * holds the foreign key is the key's own (getCatalogName, getSchemaName, getTableName,
 * getColumnName); the table whose primary key it points at is the referenced one. The extra
 * attributes (UpdateRule, DeleteRule...) are a flat list of name/value pairs.
 */
public class ForeignKeyInfo extends ForeignKey
{
  private final List options;

  public ForeignKeyInfo(short keySeq, String pkCatalog, String pkSchema, String pkTable, String pkColumn,
      String fkCatalog, String fkSchema, String fkTable, String fkColumn, String pkName, String fkName,
      int deferrability, List options)
  {
    super(keySeq, pkCatalog, pkSchema, pkTable, pkColumn, fkCatalog, fkSchema, fkTable, fkColumn, pkName, fkName, deferrability, options);
    this.options = options;
  }

  public String getCatalogName() { return getFkCatalog(); }
  public String getSchemaName() { return getFkSchema(); }
  public String getTableName() { return getTable(); }
  public String getColumnName() { return getFkColumn(); }
  public String getName() { return getFkName(); }
  public String getForeignKeyName() { return getFkName(); }
  public String getPrimaryKeyName() { return getPkName(); }
  public short getPosition() { return getKeySeq(); }
  public String getReferencedCatalogName() { return getPkCatalog(); }
  public String getReferencedSchemaName() { return getPkSchema(); }
  public String getReferencedTableName() { return getPkTable(); }
  public String getReferencedTable() { return getPkTable(); }
  public String getReferencedColumnName() { return getPkColumn(); }
  public String getReferencedColumn() { return getPkColumn(); }

  /**
   * The value of an extra attribute, by name without regard to case; null when the key has no
   * such attribute.
   */
  public String getProperty(String name)
  {
    if (this.options == null)
      return null;
    for (int i = 0; i + 1 < this.options.size(); i += 2)
    {
      Object key = this.options.get(i);
      if (key != null && name.equalsIgnoreCase(key.toString()))
      {
        Object value = this.options.get(i + 1);
        return (value == null) ? null : value.toString();
      }
    }
    return null;
  }
}
