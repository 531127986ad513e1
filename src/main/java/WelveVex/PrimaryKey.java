package WelveVex;

import java.util.List;

/**
 * One column of a table's primary key, as a metadata call gives it: its position in the key
 * (KEY_SEQ), the key's name, the catalog, schema, table and column, and the key's extra
 * attributes as a flat list of name/value pairs.
 */
public class PrimaryKey
{
  private final short keySeq;
  private final String keyName;
  private final String catalog;
  private final String schema;
  private final String table;
  private final String column;
  private final List<String> extraInfo;

  public PrimaryKey(short keySeq, String keyName, String catalog, String schema, String table, String column, List options)
  {
    this.keySeq = keySeq;
    this.keyName = keyName;
    this.catalog = catalog;
    this.schema = schema;
    this.table = table;
    this.column = column;
    this.extraInfo = options;
  }

  public short getKeySeq() { return keySeq; }
  public List<String> getExtraInfo() { return extraInfo; }
  public String getKeyName() { return keyName; }
  public String getCatalog() { return catalog; }
  public String getSchema() { return schema; }
  public String getTable() { return table; }
  public String getTableName() { return table; }
  public String getColumnName() { return column; }
}
