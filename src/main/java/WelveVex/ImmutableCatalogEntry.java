package WelveVex;

/**
 * One column of one index, as a metadata lookup returns it: where the table is, the index and
 * column names, whether the index is unique or the primary key, its type, the sort order of the
 * column ("A" or "D"), the column's position in the index and the index's filter condition.
 */
public class ImmutableCatalogEntry {
  private final String catalog;
  private final String schema;
  private final String table;
  private final String index;
  private final String column;
  private final boolean unique;
  private final boolean primaryKey;
  private final int type;
  private final String sortOrder;
  private final int ordinal;
  private final String filter;

  public ImmutableCatalogEntry(String catalog, String schema, String table, String index, String column, boolean unique,
      boolean primaryKey, int type, String sortOrder, int ordinal, String filter) {
    this.catalog = catalog;
    this.schema = schema;
    this.table = table;
    this.index = index;
    this.column = column;
    this.unique = unique;
    this.primaryKey = primaryKey;
    this.type = type;
    this.sortOrder = sortOrder;
    this.ordinal = ordinal;
    this.filter = filter;
  }

  /**
   * A copy of the entry with other names and flags; the filter condition is kept.
   */
  public static ImmutableCatalogEntry copy(ImmutableCatalogEntry entry, String catalog, String schema, String table, String index,
      String column, boolean unique, boolean primaryKey, int ordinal, String sortOrder, int type) {
    return new ImmutableCatalogEntry(catalog, schema, table, index, column, unique, primaryKey, type, sortOrder, ordinal, entry.filter);
  }

  /** The catalog name. */
  public String getKey() {
    return this.catalog;
  }

  /** The schema name. */
  public String getValue() {
    return this.schema;
  }

  /** The table name. */
  public String getType() {
    return this.table;
  }

  /** The index name. */
  public String getSource() {
    return this.index;
  }

  /** The column name. */
  public String getTarget() {
    return this.column;
  }

  /** True if the index is unique. */
  public boolean isEnabled() {
    return this.unique;
  }

  /** True if the index is the primary key. */
  public boolean isHidden() {
    return this.primaryKey;
  }

  /** The index type. */
  public int getPriority() {
    return this.type;
  }

  /** The sort order of the column. */
  public String getLabel() {
    return this.sortOrder;
  }

  /** The position of the column in the index. */
  public int getWeight() {
    return this.ordinal;
  }

  public String getFilter() {
    return this.filter;
  }
}
