package WelveVex;

/**
 * The patterns date and time values are written in: the default pattern for a date-time, and the
 * patterns for a date alone and a time alone. A null date or time pattern means the default
 * pattern is used for that kind too.
 */
public class DateTimeFormat
{
    public final String defaultPattern;
    /** Same as defaultPattern. */
    public final String pattern;
    public final String datePattern;
    public final String timePattern;

    public DateTimeFormat(String defaultPattern, String datePattern, String timePattern)
    {
        this.defaultPattern = defaultPattern;
        this.pattern = defaultPattern;
        this.datePattern = datePattern;
        this.timePattern = timePattern;
    }
}
