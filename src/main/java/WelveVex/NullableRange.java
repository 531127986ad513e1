package WelveVex;

/**
 * A range (start, end) with a null flag.
 */
public class NullableRange implements Cloneable
{
  /** The null flag */
  private boolean nullFlag;
  /** The range begin */
  private long start;
  /** The range end */
  private long end;

  /**
   * Constructor of the NullableRange class
   */
  public NullableRange()
  {
    reset();
  }

  /**
   * Reset this range
   */
  public void reset()
  {
    nullFlag = false;
    start = 0L;
    end = 0L;
  }

  /**
   * Retrieve whether this range is null
   * @return the nullFlag
   */
  public boolean isNull()
  {
    return nullFlag;
  }

  /**
   * Sets the null status of this range
   * @param flag the nullFlag to set
   */
  public void setNull( boolean flag )
  {
    nullFlag = flag;
  }

  /**
   * Gets the start of this range.
   * @return the start
   */
  public long getStart()
  {
    return start;
  }

  /**
   * Sets the start of this range
   * @param begin the start to set
   */
  public void setStart( long begin )
  {
    start = begin;
  }

  /**
   * Gets the end of this range
   * @return the end
   */
  public long getEnd()
  {
    return end;
  }

  /**
   * Sets the end of this range
   * @param higherBound the end to set
   */
  public void setEnd( long higherBound )
  {
    end = higherBound;
  }

  /**
   * Clone this range.
   * @return a clone of this range
   */
  @Override
  public Object clone() throws CloneNotSupportedException
  {
    // A shallow copy, which covers everything because all fields are primitives.
    return super.clone();
  }
}
