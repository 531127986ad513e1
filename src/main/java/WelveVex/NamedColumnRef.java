/*
 * Holds an optional table name, schema name and alias on top of ResultBase; each starts as null
 * and is read and written through plain accessors.
 */
package WelveVex;

public class NamedColumnRef extends ResultBase
{
  private String tableName = null;
  private String schemaName = null;
  private String alias = null;

  public String getAlias()
  {
    return alias;
  }

  public void setAlias( String alias )
  {
    this.alias = alias;
  }

  public String getTableName()
  {
    return tableName;
  }

  public void setTableName( String tableName )
  {
    this.tableName = tableName;
  }

  public String getSchemaName()
  {
    return schemaName;
  }

  public void setSchemaName( String schemaName )
  {
    this.schemaName = schemaName;
  }
}
