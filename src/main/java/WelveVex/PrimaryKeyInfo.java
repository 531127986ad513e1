package WelveVex;

import java.util.List;

/**
 * One column of a table's primary key: its position in the key (KEY_SEQ), the key's name, and the
 * catalog, schema, table and column it belongs to, with the key's extra attributes as a flat list
 * of name/value pairs.
 *
 * The generic accessors used by FieldCollection read the same values in the order of the
 * constructor: getType the position, getName the key name, getLabel the catalog, getCaption the
 * schema, getFormat the table and getValue the column.
 */
public class PrimaryKeyInfo
{
  private final short sequence;
  private final String name;
  private final String catalog;
  private final String schema;
  private final String table;
  private final String column;
  private final List<String> extraInfo;

  public PrimaryKeyInfo(short sequence, String name, String catalog, String schema, String table, String column, List options)
  {
    this.sequence = sequence;
    this.name = name;
    this.catalog = catalog;
    this.schema = schema;
    this.table = table;
    this.column = column;
    this.extraInfo = options;
  }

  public short getType() { return sequence; }
  public short getPosition() { return sequence; }
  public String getName() { return name; }
  public String getLabel() { return catalog; }
  public String getCaption() { return schema; }
  public String getFormat() { return table; }
  public String getTableName() { return table; }
  public String getValue() { return column; }
  public String getColumnName() { return column; }
}
