/*
 * Splits the current row's string in one column into parts and steps through them as a cursor. The
 * parts come from CsvStreamParser, using the column's root-path argument as separator, or a comma
 * when that is empty. They are loaded lazily on the first isConnected or isReady call after
 * construction or setActive(true). decodeValue then returns the part at the current position, and
 * StringCollector gathers the parser's text until onDone.
 */
package WelveVex;

import java.util.Vector;

/**
 * Cursor over the parts of a single column value, split by a separator
 * (comma by default).
 */
class SplitValueCursor implements StreamControl
{

  private ResultSet2 source;
  private int columnIndex;
  private Scope column;

  // parts of the current value, loaded on first move
  private Vector<String> values;
  private int position;

  public SplitValueCursor(ResultSet2 source, int columnIndex, Scope column)
  {
    this.source = source;
    this.columnIndex = columnIndex;
    this.column = column;
    values = null;
  }

  @Override
  public void setActive(boolean active) throws Exception
  {
    if (active)
    {
      // reload the parts on the next move
      values = null;
    }
    // Starting at -1 makes the first isConnected step land on index 0.
    position = -1;
  }

  @Override
  public boolean isReady() throws Exception
  {
    if (values == null)
    {
      loadValues();
    }
    position--;
    return (position >= 0);
  }

  @Override
  public boolean isConnected() throws Exception
  {
    if (values == null)
    {
      loadValues();
    }
    position++;
    // For the value "a,b" there are two parts, so the third call reaches position 2 and returns
    // false.
    return (position < values.size());
  }

  @Override
  public String decodeValue(String value) throws Exception
  {
    // Returns null before loading or when the position is out of range; the value argument is not
    // used.
    if ((values != null) && (position >= 0) && (position < values.size()))
    {
      return values.get(position);
    }
    return null;
  }

  @Override
  public ColumnSpec openChannel(NamedNode node)
  {
    return column.resolveEntry(node);
  }

  @Override
  public boolean acceptRequest(Scope col)
  {
    // Matches only the very same Scope instance, by reference.
    return (column == col);
  }

  private String getSeparator() throws Exception
  {
    String separator = TableFunctionHelper.getRootPathArgument(column);
    if (StringUtils2.isNullOrEmpty(separator))
    {
      return ",";
    }
    return separator;
  }

  private void loadValues() throws Exception
  {
    String value = (String) source.getObject(columnIndex);
    if (!StringUtils2.isNullOrEmpty(value))
    {
      String separator = getSeparator();
      StringCollector sink = new StringCollector();
      CsvStreamParser parser = new CsvStreamParser(sink, separator, true);
      parser.writeString(value);
      parser.close();
      values = sink.getCollected();
    }
    else
    {
      // A null or empty value gives no parts, so isConnected returns false on its first call.
      values = new Vector<String>();
    }
  }

  static class StringCollector implements ProgressListener4
  {
    private boolean closed = false;
    private Vector<String> collected = new Vector<String>();

    private StringCollector()
    {
    }

    public Vector<String> getCollected()
    {
      return collected;
    }

    @Override
    public void onText(String text)
    {
      // Text arriving after onDone is dropped.
      if (!closed)
      {
        collected.add(text);
      }
    }

    @Override
    public void onDone()
    {
      closed = true;
    }
  }

}
