package WelveVex;

import java.util.Hashtable;

/**
 * <b>Purpose:</b> Resolves a column by name or alias from column lists keyed by lower-cased table name.
 *
 */
class NamedTableResolver extends ConnectionContext3 {

  /** Default table name, lower-cased (may be null). */
  private String schemaName;

  /** Column lists keyed by lower-cased table name. */
  private Hashtable<String, ColumnInfoList> functions;

  /**
   * Constructor.
   * @param connection  The connection to use.
   * @param columns  The query node.
   * @param schema  The default table name (may be null).
   * @param functions  Column lists keyed by lower-cased table name.
   */
  public NamedTableResolver(SessionContext connection, QueryNode columns, TableReference schema,
          Hashtable<String, ColumnInfoList> functions) {
    super(connection, columns, null);
    // The default table name is lower-cased once here so it matches the lower-cased keys of the
    // column-list map.
    schemaName = (schema != null) ? schema.getDisplayName().toLowerCase() : null;
    this.functions = functions;
  }

  /**
  * See {@link ConnectionContext3#findColumn(NamedNode)}.
  */
  @Override
  public ColumnInfo2 findColumn(NamedNode item) throws Exception {
    // Works on a local copy so a namespace on the item overrides the default for this lookup only,
    // leaving the field unchanged.
    String schemaName = this.schemaName;
    TableReference tableName = item.getNamespace();
    ColumnInfo2 column = null;
    if (tableName != null) {
      schemaName = tableName.getDisplayName().toLowerCase();
    }
    // A null or empty name, or a table with no column list, yields null rather than an error.
    if (!StringUtils2.isNullOrEmpty(schemaName)
        && functions.containsKey(schemaName)
    ) {
      ColumnInfoList columnList = functions.get(schemaName);
      int index;
      // An aliased item is matched by alias alone; otherwise it is matched by name alone.
      if (item.hasAlias()) {
        index = columnList.indexOfColumn(null, item.getAlias());
      }
      else {
        index = columnList.indexOfColumn(item.getName(), null);
      }
      if (index > -1) {
        column = (ColumnInfo2) columnList.itemAt(index);
      }
    }
    return column;
  }

}
