/*
 * Holds the mutable state of one sync run: timestamps, position, offset, counters, flags and
 * several text fields kept in TextBuffer instances. reset zeroes everything, copyFrom copies
 * another instance field by field through the setters, and appendStatus builds a status message
 * that ends with the destination.
 */
package WelveVex;

public class SyncStatus implements Cloneable
{
  private long modTime;
  private long runTime;
  private long position;
  /**
   * Each text field keeps its own TextBuffer for the object's lifetime; reset and the setters
   * change the buffer's contents instead of replacing it.
   */
  private TextBuffer source = new TextBuffer();
  private long offset;
  private TextBuffer destination = new TextBuffer();
  private TextBuffer query = new TextBuffer();
  private TextBuffer status = new TextBuffer();
  private TextBuffer info = new TextBuffer();
  private int affectedRows;
  private long sequence;
  private TextBuffer other = new TextBuffer();
  private int flags;

  public SyncStatus()
  {
    reset();
  }

  public void reset()
  {
    modTime = 0;
    runTime = 0;
    position = 0;
    offset = 0;
    affectedRows = 0;
    sequence = 0;
    flags = 0;

    source.clear();
    destination.clear();
    query.clear();
    status.clear();
    info.clear();
    other.clear();
  }

  public long getModTime()
  {
    return modTime;
  }

  public void setModTime(long value)
  {
    modTime = value;
  }

  public long getRunTime()
  {
    return runTime;
  }

  public void setRunTime(long value)
  {
    runTime = value;
  }

  public long getPosition()
  {
    return position;
  }

  public void setPosition(long value)
  {
    position = value;
  }

  public String getSource()
  {
    return source.getValue();
  }

  public void setSource(String value)
  {
    source.setValue(value);
  }

  public long getOffset()
  {
    return offset;
  }

  public void setOffset(long value)
  {
    offset = value;
  }

  public String getDestination()
  {
    return destination.getValue();
  }

  public void setDestination(String value)
  {
    destination.setValue(value);
  }

  public String getQuery()
  {
    return query.getValue();
  }

  public void setQuery(String value)
  {
    query.setValue(value);
  }

  public String getStatus()
  {
    return status.getValue();
  }

  public void setStatus(String value)
  {
    status.setValue(value);
  }

  /**
   * Does nothing while the destination is empty; otherwise the status becomes value followed by
   * the destination, so "Synced " and "t1" give "Synced t1". Existing status text is overwritten,
   * not extended.
   */
  void appendStatus(String value)
  {
    if (destination.length() == 0)
      return;
    status.setValue(value);
    status.append(destination.getValue());
  }

  public String getInfo()
  {
    return info.getValue();
  }

  public void setInfo(String value)
  {
    info.setValue(value);
  }

  public int getAffectedRows()
  {
    return affectedRows;
  }

  public void setAffectedRows(int value)
  {
    affectedRows = value;
  }

  public long getSequence()
  {
    return sequence;
  }

  public void setSequence(long value)
  {
    sequence = value;
  }

  public String getOther()
  {
    return other.getValue();
  }

  public void setOther(String value)
  {
    other.setValue(value);
  }

  public int getFlags()
  {
    return flags;
  }

  public void setFlags(int value)
  {
    flags = value;
  }

  /**
   * Object.clone copies fields shallowly, so a clone shares the same TextBuffer objects with this
   * instance and a text change through one is seen by the other; copyFrom into a new instance
   * keeps separate buffers.
   */
  @Override
  public Object clone() throws CloneNotSupportedException
  {
    return super.clone();
  }

  /**
   * Copies all thirteen fields, writing the source's text values into this instance's own buffers.
   */
  public void copyFrom(SyncStatus from)
  {
    setModTime(from.getModTime());
    setRunTime(from.getRunTime());
    setPosition(from.getPosition());

    setSource(from.getSource());
    setOffset(from.getOffset());
    setDestination(from.getDestination());
    setQuery(from.getQuery());
    setStatus(from.getStatus());
    setInfo(from.getInfo());
    setAffectedRows(from.getAffectedRows());
    setSequence(from.getSequence());
    setOther(from.getOther());

    setFlags(from.getFlags());
  }
}
