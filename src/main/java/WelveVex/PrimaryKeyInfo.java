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
public class PrimaryKeyInfo extends PrimaryKey
{
  public PrimaryKeyInfo(short sequence, String name, String catalog, String schema, String table, String column, List options)
  {
    super(sequence, name, catalog, schema, table, column, options);
  }

  public short getType() { return getKeySeq(); }
  public short getPosition() { return getKeySeq(); }
  public String getName() { return getKeyName(); }
  public String getLabel() { return getCatalog(); }
  public String getCaption() { return getSchema(); }
  public String getFormat() { return getTable(); }
  public String getValue() { return getColumnName(); }
}
