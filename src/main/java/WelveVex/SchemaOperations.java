/*
 * Declares callbacks for schema changes and stored data: creating, altering and dropping tables,
 * views, indexes and keys; granting privileges and roles; and recording statistics, blobs,
 * records, partitions, triggers and sequence values. Every method returns void, so implementations
 * report nothing back through this interface. Many methods receive column names together with
 * position or type arrays.
 */
package WelveVex;

public interface SchemaOperations {
  public void grantPrivileges(String catalog, String name, String grantee, String[] privileges);
  
  public void dropSchema(String schema);
  
  public void setColumnFlags(String table, int column, boolean[] flags);
  
  public void createTable(String catalog, String schema, String table, boolean temporary, int[] types, String[] columns);
  
  public void createIndex(String table, String index, boolean unique, int[] positions, String[] columns);
  
  public void createView(String catalog, String schema, String view, boolean replace, String[] columns, String[] aliases, int[] types, String[] definitions);
  
  /**
   * Takes the same parameters as createIndex, so one description of an index can be used to create
   * or alter it.
   */
  public void alterIndex(String table, String index, boolean unique, int[] positions, String[] columns);
  
  public void dropTable(String table);
  
  public void updateStatistics(String schema, String table, int rowCount, int pageCount, String detail);
  
  public void renameColumn(String table, int column, String newName);
  
  public void alterTable(String schema, String table, boolean ifExists, int[] types, String[] columns);
  
  public void addForeignKey(String table, String constraint, long options, boolean enforced, String[] columns, int[] positions, String[] referencedColumns);
  
  public void addUniqueKey(String table, String constraint, boolean enforced, String[] columns, int[] positions, String[] options);
  
  /**
   * Has the same signature as addUniqueKey, so one set of arguments can describe adding and
   * dropping the same unique key.
   */
  public void dropUniqueKey(String table, String constraint, boolean enforced, String[] columns, int[] positions, String[] options);
  
  /**
   * Unlike dropUniqueKey, this takes a schema and an ifExists flag, with no enforced flag or
   * options.
   */
  public void dropForeignKey(String schema, String table, String constraint, boolean ifExists, int[] positions, String[] columns);
  
  public void addCheckConstraint(String table, String constraint, long options, boolean enforced, boolean deferrable, boolean initiallyDeferred, String[] columns, int[] positions, String[] expressions);
  
  public void addColumnWithDefault(String table, int column, String name, String defaultValue);
  
  public void dropColumn(String table, int column, String name);
  
  public void storeBlob(String table, byte[] data, String key, String column, String type, boolean[] flags);
  
  public void addPartition(String schema, String table, String partition, int[] positions, String[] columns, String[] values, String[] options);
  
  public void grantRole(String role, String grantee);
  
  public void setSequenceValue(String schema, String sequence, int value);
  
  public void writeRecord(String table, String key, int type, long offset, byte[] data);
  
  public void createTrigger(String schema, String table, int timing, String trigger, String body, String[] columns, String[] values, boolean[] flags);
}
