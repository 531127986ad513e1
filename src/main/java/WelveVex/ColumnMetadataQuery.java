/*
 * Answers a column-description request by reading a table's column metadata from the configured
 * column store. Each column becomes a row of string properties, and the rows become field
 * descriptors returned as a column list. describeColumns builds the rows. execute filters them and
 * sizes each field using the channel's string charset width and a default column size derived from
 * the session's character set.
 */
package WelveVex;

import java.util.Vector;

final class ColumnMetadataQuery extends AbstractDataOperation
{
  private Channel channel;

  public ColumnMetadataQuery(Channel channel)
  {
    this.channel = channel;
  }

  @Override
  public AbstractPlaceholder execute()
    throws Exception
  {
    // Uses the inherited name, alias and config fields, which must be set on the operation before
    // execute runs.
    Vector rows = describeColumns(this.name, this.alias, this.config);

    MetadataTable[] metaData = new MetadataTable[rows.size()];

    for (int i = 0; i < rows.size(); i++) {
		metaData[i] = ((MetadataTable)rows.get(i));
	}
    int type = this.channel.getStringCharsetWidth();
    int colSize = getDefaultColumnSize();
    
    Vector fdsRows = new Vector();
    // Only rows kept by this filter on the ColumnName key become fields.
    ParserHelper.filterRows(metaData, "ColumnName", null, fdsRows);
    FieldDescriptor[] fds = new FieldDescriptor[fdsRows.size()];
    for (int i = 0; i < fdsRows.size(); i++) {
      fds[i] = MetadataConstants.fieldFromRow((MetadataTable)fdsRows.get(i), type, colSize);
    }
    return new ColumnList(fds);
  }

  public static Vector describeColumns(String schemaName, String tableName, ColumnStore config) throws Exception
  {
    // The lookup passes only the table name, with catalog and schema as null.
    ColumnInfo2[] cols = config.getColumns(null, null, tableName);

    Vector rows = new Vector();

    for (ColumnInfo2 col : cols) {
      MetadataTable item = new MemoryDataItem();
      item.setRaw("TableName", col.getTableName());
      item.setRaw("ColumnName", col.getColumnName());
      item.setRaw("IsNullable", col.isNullable() + "");
      item.setRaw("DataType", col.getDataType() + "");
      item.setRaw("ColumnSize", col.getColumnSize() + "");
      item.setRaw("IsKey", col.isKey() + "");
      item.setRaw("MySqlDataType", MysqlTypes.toColumnDefinition(col.getDataType(), col.getColumnSize(), Boolean.valueOf(true)));

      // A second set of keys mirrors MySQL SHOW COLUMNS output: DEFAULT is always the literal text
      // NULL, and KEY is PRI or NO.
      item.setRaw("FIELD", col.getColumnName());
      item.setRaw("TYPE", MysqlTypes.toColumnDefinition(col.getDataType(), col.getColumnSize(), Boolean.valueOf(true)));
      item.setRaw("NULL", col.isNullable() ? "YES" : "NO");

      item.setRaw("KEY", col.isKey() ? "PRI" : "NO");
      item.setRaw("DEFAULT", "NULL");
      item.setRaw("EXTRA", (col.isAutoIncrement()) || col.isIdentity() ? "auto_increment" : "");
      item.setRaw("PRIVILEGES", "select,insert,update,references");
      item.setRaw("COMMENT", "");
      item.setRaw("COLUMNSIZE", col.getColumnSize() + "");

      rows.add(item);
    }

    return rows;
  }

  private int getDefaultColumnSize() {
    // Prefers character_set_results and falls back to character_set_connection when that is null
    // or empty. When neither names a known charset, the size is 8.
    String name = this.channel.getSettings().localStore.get(ServerVariables.characterSetResults);

    if (StringUtils2.isNullOrEmpty(name)) {
      name = this.channel.getSettings().localStore.get(ServerVariables.characterSetConnection);
    }

    CharsetMapping2 csm = (name == null) ? null : CharsetMapping2.findByName(name);

    if (csm != null) {
      return csm.getMaxBytesPerChar();
    }
    return 8;
  }
}
