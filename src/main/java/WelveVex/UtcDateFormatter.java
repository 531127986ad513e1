package WelveVex;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Holds a date with a time zone and formats it in that zone.
 */
public class UtcDateFormatter extends DateTimeValue
{

  private Date date;
  private TimeZone timeZone;
  
  public UtcDateFormatter()
  {
  }
  
  public UtcDateFormatter(Date date)
  {
    this.date = date;
  }
  
  public UtcDateFormatter(Date date, TimeZone timezone)
  {
    this.date = date;
    this.timeZone = timezone;
  }
  
  public static DateTimeValue getThreadCalendar()
  {
    return new UtcDateFormatter().toUtc();
  }
      
  /*
   * returns a new value holding the current time in the UTC time zone
   */
  @Override
  public DateTimeValue toUtc()
  {
    // Ignores this instance's own date and returns a new value at the current time.
    return withCurrentTime((Object)null);
  }

  public UtcDateFormatter withCurrentTime(Object precision)
  {
    // The precision argument is not used; the time always comes from the system clock.
    TimeZone timeZone = TimeZone.getTimeZone("UTC");
    long now = new Date().getTime();
    return new UtcDateFormatter(new Date(now), timeZone);
  }
  
  @Override
  public String format(String dateFormat)
  {
    SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
    // A null time zone here would throw, so only instances built with a zone format reliably.
    formatter.setTimeZone(this.timeZone);
    return formatter.format(date);
  }
  
}
