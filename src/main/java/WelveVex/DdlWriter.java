/*
 * Declares the callbacks a DDL writer receives to produce output: dropping, creating and renaming
 * objects, adding or altering columns, keys, indexes, schema, comments, charset, options and
 * defaults.
 */
package WelveVex;

/**
* A ddl writer used to generate source output.
*
*/
public interface DdlWriter
{
  public void dropObject(String objectname);

  public void createObject(String objectname);

  /**
   * alterColumn takes the same four arguments.
   */
  public void addColumn(String tableName, String columnName, String dataType, boolean isNotNull);

  public void renameObject(String objectname);

  public void setKeyName(int keypolicy, String constraintName);

  public void addIndex(String indexName, String[] columns);

  public void setSchema(String schemaName);

  public void setComment(String commentStr);

  public void setCharset(String charset);

  public void setOption(String optionName, String value);

  public void alterColumn(String tableName, String columnName, String dataType, boolean isNotNull);

  public void setDefault(String name, String value);
}
