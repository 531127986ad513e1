package WelveVex;

import java.util.List;

/**
 * One column of an index of a table, as a metadata call gives it: the table's catalog, schema and
 * name, the index name, the column, whether the index is unique and whether it is the primary
 * key, the index type, the sort order (A, D or null), the column's position in the index, and the
 * index's extra attributes as a flat list of name/value pairs.
 */
public class KeyInfo
{
  private final String catalog;
  private final String schema;
  private final String table;
  private final String indexName;
  private final String column;
  private final boolean unique;
  private final boolean primaryKey;
  private final int indexType;
  private final String sortOrder;
  private final int position;
  private final List<String> extraInfo;

  public KeyInfo(String catalog, String schema, String table, String indexName, String column, boolean unique,
      boolean primaryKey, int indexType, String sortOrder, int position, List options)
  {
    this.catalog = catalog;
    this.schema = schema;
    this.table = table;
    this.indexName = indexName;
    this.column = column;
    this.unique = unique;
    this.primaryKey = primaryKey;
    this.indexType = indexType;
    this.sortOrder = sortOrder;
    this.position = position;
    this.extraInfo = options;
  }

  /** The catalog of the table. */
  public String getKey() { return catalog; }

  /** The schema of the table. */
  public String getValue() { return schema; }
}
