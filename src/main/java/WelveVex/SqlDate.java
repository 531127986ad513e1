/*
 * Wraps a GregorianCalendar in the default time zone and takes and returns 1-based months, while
 * the calendar stores 0-based ones. Values come from the current time, from explicit fields, or
 * from parsing text with a SimpleDateFormat pattern the caller supplies. They are written back out
 * through format patterns.
 */
package WelveVex;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class SqlDate 
{
	private GregorianCalendar calendar = null;
	
	public static final String DATETIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_PATTERN = "yyyy-MM-dd";
    public static final String TIME_PATTERN = "HH:mm:ss";
    private static final String DATETIME_FORMAT_DEFAULT = "yyyy-MM-dd HH:mm:ss";
    
    
	public SqlDate()
	{
		this.calendar = new GregorianCalendar();
	}
	
	public SqlDate(int year, int month, int day)
	{
		// Month is 1-based here: month 3 becomes calendar month 2, which is March.
		this.calendar = new GregorianCalendar(year, month - 1, day);
	}
	
	public SqlDate(int year, int month, int day, int hour, int minute, int second)
	{
		this.calendar = new GregorianCalendar(year, month - 1, day, hour, minute, second);
	}
	
	public static SqlDate parse(String value) throws DatabaseException {
	
		throw new DatabaseException("parse", "TODO: Doesn't implementation in Java version.");
	}
	
	public static SqlDate parseWithFormat(String value, String format) throws Exception	{
		
		Date dt1 = null;
		if (format != null && format.length() > 0) {
		try {
				SimpleDateFormat formatter;
		        formatter = new SimpleDateFormat(format);
		        // Strict parsing rejects out-of-range fields, e.g. day 30 of February under
		        // yyyy-MM-dd fails rather than rolling into March.
		        formatter.setLenient(false);
		        dt1 = formatter.parse(value);
		        Calendar parsed = Calendar.getInstance();
		        parsed.setTime(dt1);
		        // Fields are copied one by one and milliseconds are dropped; the +1 turns
		        // Calendar's 0-based month into the 1-based month the constructor expects.
		        return new SqlDate(parsed.get(Calendar.YEAR), parsed.get(Calendar.MONTH) + 1, parsed.get(Calendar.DAY_OF_MONTH),
		        		parsed.get(Calendar.HOUR_OF_DAY), parsed.get(Calendar.MINUTE), parsed.get(Calendar.SECOND));
			}
	        catch(Exception ex){
			    // Any parse failure, including a null value, becomes a generic Exception naming
			    // the value.
			    throw new Exception("Error parsing Date value [" + value + "].");
			}
		} else {
			
			throw new Exception("Error parsing Date value with no format.");
		}
	}
	
	public static SqlDate now()
	{
		return new SqlDate();
	}
	
	public String toDateTimeString()
	{
		return this.format(DATETIME_PATTERN);
	}
	
	public String toDateString()
	{
		return this.format(DATE_PATTERN);
	}
	
	
	public int getYear()
	{
		return this.calendar.get(Calendar.YEAR);
	}
	
	public int getMonth()
	{
		return this.calendar.get(Calendar.MONTH) + 1; // January starts from ZERO to December to have ELEVEN
	}
	
	public int getDay()
	{
		return this.calendar.get(Calendar.DAY_OF_MONTH);
	}
	
	public int getHour()
	{
		return this.calendar.get(Calendar.HOUR_OF_DAY);
	}
	
	public int getMinute()
	{
		return this.calendar.get(Calendar.MINUTE);
	}
	
	public int getSecond()
	{
		return this.calendar.get(Calendar.SECOND);
	}
	
	public int getMillisecond()
	{
		return this.calendar.get(Calendar.MILLISECOND);
	}
	
	public String format(String fmt)
	{
		// A null or empty pattern falls back to date and time, so format(null) gives the same text
		// as toDateTimeString.
		if (fmt == null || fmt.length() <= 0) {
            fmt = DATETIME_FORMAT_DEFAULT;
        }

        return new SimpleDateFormat(fmt).format(this.calendar.getTime());
	}
}
