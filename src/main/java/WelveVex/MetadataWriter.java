/*
 * Receiver interface for database metadata. Implementations are handed tables, system tables,
 * views, columns, indexes, routines, constraints, sequences, statistics, key parts, foreign keys,
 * triggers and procedures, one call at a time. They also receive named string, boolean, int and
 * count properties and the server version. The interface fixes only the call shapes and leaves
 * ordering and storage to implementers. Most adders take catalog and schema first and end with an
 * int array.
 */
package WelveVex;

public abstract interface MetadataWriter
{
  public abstract void setStringProperty(String name, int index, String value);
  
  public abstract void setBooleanProperty(String name, int index, boolean[] flags);
  
  /**
   * Carries the full detail of one table: row count, description, definition, flags, size, update
   * and access times as longs, buffer and overhead sizes, owner and a hidden flag.
   */
  public abstract void addTable(String catalog, String schema, String name, int type, long rows, String description, String definition, int flags, long size, long updated, long accessed, int buffer, int overhead, String owner, boolean hidden, int[] properties);
  
  public abstract void addSystemTable(String catalog, String schema, String name, boolean temp, int[] range);
  
  public abstract void addView(String catalog, String schema, String name, boolean materialized, int[] range);
  
  public abstract void setIntProperty(String name, int index, String value);
  
  public abstract void setCountProperty(String name, int index, String value);
  
  public abstract void addIndexColumns(String catalog, String schema, String table, String tableType, int[] tables);
  
  /**
   * Describes one column: type, size, radix and scale, type name and description, then default,
   * auto-increment and usage values, flags, a default expression, a sort-order array and a unique
   * flag.
   */
  public abstract void addColumn(String catalog, String schema, String table, int type, int size, int radix, long scale, String typeName, String description, int index, long defaultValue, long autoIncrement, long usage, int flags, int overhead, String defaultExpr, String[] sortOrder, boolean unique, int[] indexes);
  
  public abstract void addIndex(String catalog, String schema, String name, long rows, int pages, int[] buckets);
  
  public abstract void addRoutine(String catalog, String schema, String name, boolean returnsValue, int[] signatures);
  
  public abstract void addConstraint(String name, String table, String columns, String foreignTable, int type, boolean deferrable, int[] cascades);
  
  public abstract void addSequence(String catalog, String schema, String name, long start, boolean autoId, int[] range);
  
  /**
   * Takes array counterparts of addTable's per-table fields, together with a count.
   */
  public abstract void addStatistics(String catalog, String schema, String table, int count, int[] types, long[] rows, String[] names, String[] descriptions, int[] flags, long[] sizes, long[] updated, long[] accessed, int[] buffers, int[] overheads, String[] owners, int[] properties);
  
  public abstract void addKeyPart(String name, int length, String packing, String nullValue);
  
  public abstract void addForeignKey(String catalog, String schema, String table, int count, String[] refColumns, int[] flags);
  
  /**
   * Same parameter shape as addTable, with a disabled flag where addTable has hidden.
   */
  public abstract void addTrigger(String catalog, String schema, String name, int type, long rows, String description, String definition, int flags, long size, long updated, long accessed, int buffer, int overhead, String owner, boolean disabled, int[] properties);
  
  public abstract void setServerVersion(String serverVersion, String platform);
  
  /**
   * The deterministic and preparable flags come as boolean arrays, the same form that
   * setBooleanProperty uses.
   */
  public abstract void addProcedure(String name, String definer, String returns, String signature, String security, boolean[] deterministic, boolean[] preparable, String[] docs, String[] header, String source);
}
