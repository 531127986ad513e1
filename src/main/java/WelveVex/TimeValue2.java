/*
 * Stores five numeric fields passed once to the constructor and exposes each through a getter; no
 * method changes them.
 */
package WelveVex;

public class TimeValue2 extends BaseFlags
{
  private short year;
  private int micros;
  private short hour;
  private short minute;
  private short second;

  /**
   * Argument order is year, micros, hour, minute, second, which is not the order of the getters.
   */
  public TimeValue2(short paramShort1, int paramInt, short paramShort2, short paramShort3, short paramShort4)
  {
    this.year = paramShort1;
    this.micros = paramInt;
    this.hour = paramShort2;
    this.minute = paramShort3;
    this.second = paramShort4;
  }

  public short getYear()
  {
    return this.year;
  }

  public int getMicros()
  {
    return this.micros;
  }

  public short getMinute()
  {
    return this.minute;
  }

  public short getHour()
  {
    return this.hour;
  }

  public short getSecond()
  {
    return this.second;
  }
}
