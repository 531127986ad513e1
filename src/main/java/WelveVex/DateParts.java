package WelveVex;

/**
 * A DATE or DATETIME value of a binlog row as the server wrote it: its fields, with the fraction
 * of the second in milliseconds. A DATE has the time fields 0.
 */
class DateParts
{
  public int year;
  public int month;
  public int day;
  public int hour;
  public int minute;
  public int second;
  public int fraction;

  public DateParts(int year, int month, int day, int hour, int minute, int second, int fraction)
  {
    this.year = year;
    this.month = month;
    this.day = day;
    this.hour = hour;
    this.minute = minute;
    this.second = second;
    this.fraction = fraction;
  }
}
