package WelveVex;

import java.sql.Time;
import java.util.Locale;
import java.util.TimeZone;

public class TimeValue4 {

  private static TimeValue4 instance = new TimeValue4();

  private static TimeValue4.ParseOptions defaultOptions = instance.new ParseOptions();
  private static TimeValue4.TimeFormat defaultFormat = instance.new TimeFormat();

  private static final int FLAG_NONE = 0;
  private static final int FLAG_DAY = 1;
  private static final int FLAG_HOUR = 2;
  private static final int FLAG_MINUTE = 4;
  private static final int FLAG_SECOND = 8;
  private static final int FLAG_FRACTION = 16;
  private static final int FLAG_OFFSET = 32;
  private static final int FLAG_MERIDIEM = 64;
  private static final int FLAG_END = 65536;

  protected TimeValue4() {
  }

  /**
   * Creates a new parse-options instance for use when parsing TimeValue strings.
   */
  public static TimeValue4.ParseOptions newOptions() {
    return instance.new ParseOptions();
  }

  /**
   * Creates a new format-options instance for use when formatting time values.
   */
  public static TimeValue4.TimeFormat newFormat() {
    return instance.new TimeFormat();
  }

  public int getDay() {

    return 0;
  }

  public int getHour() {

    return 0;
  }

  public int getMinute() {

    return 0;
  }

  public int getSecond() {

    return 0;
  }

  public int getDecimal() {

    return 0;
  }

  public long getLong() {

    return 0;
  }

  @Override
  public String toString() {

    return format(defaultFormat);
  }

  @Override
  public int hashCode() {
    return super.hashCode();
  }

  /**
   * Compares two TimeValue instances. Returns -1 if this is less than the other; 0 if this is
   * equal; and 1 if this is greater
   */
  public int compareTo(TimeValue4 other) {

    return this.getTime().compareTo(other.getTime());
  }

  public int compareToDateTime(DateTimeValue other) {

    return 0;
  }

  public Time getTime() {
    return null;
  }

  /**
   * Formats this TimeValue according to the given formatting context.
   */
  public String format(TimeValue4.TimeFormat options) {
    return null;
  }

  public static TimeValue4 of(int hour, int minute, int second, int millis) {
    return new TimeValue3(0, hour, minute, second, millis);
  }

  public static TimeValue4 fromSqlTime(Time t) {
    return new TimeValue3(t.getTime() + TimeZone.getDefault().getRawOffset());
  }

  public static TimeValue4 ofFraction(int hour, int minute, int second, int nanos, int offset) {
    return new TimeValue(hour, minute, second, nanos, (short)offset);
  }

  public static TimeValue4 parse(String str) throws DatabaseException {
    return parse(str, defaultOptions);
  }

  public static TimeValue4 parse(String str, TimeValue4.ParseOptions options)
      throws DatabaseException {
    TimeValue4.ParseState parser = instance.new ParseState(0, 0);

    int millis = 0;
    int days = 0;
    int hour = 0;
    int minute = 0;
    int second = 0;
    int fraction = 0;
    int width = 0;
    int meridiem = 0;
    int flags = 0;
    short offset = 0;

    // move to the digits in front of the first colon
    if (options.mode == ParseOptions.MODE_STRICT ||
        options.mode == ParseOptions.MODE_AUTO) {
      skipToColon(str, parser);
    }

    char c = nextChar(str, parser);
    boolean neg;
    if ((neg = c == '-') || c == '+' || c == '\u0000') {
      // optional leading sign
    } else {
      throw parseError(str);
    }

    // the leading number is either days or hours
    millis = parseDigits(str, parser);
    c = nextChar(str, parser);
    if (c == '.') {
      days = millis;
      flags |= FLAG_DAY;
      parser.state = FLAG_HOUR;
    } else if (c == ':') {
      hour = millis;
      flags |= FLAG_HOUR;
      parser.state = FLAG_MINUTE;
    } else {
      throw parseError(str);
    }

    while (parser.state != FLAG_END) {
      switch (parser.state) {
      case FLAG_HOUR:
        hour = parseDigits(str, parser);
        flags |= FLAG_HOUR;
        c = nextChar(str, parser);
        if (c == '.') {
          parser.state = FLAG_FRACTION;
        } else if (c == ':') {
          parser.state = FLAG_MINUTE;
        } else if (c == '\u0000') {

        } else {
          throw parseError(str);
        }
        break;

      case FLAG_MINUTE:
        minute = parseDigits(str, parser);
        flags |= FLAG_MINUTE;
        c = nextChar(str, parser);
        if (c == '.') {
          parser.state = FLAG_FRACTION;
        } else if (c == ':') {
          parser.state = FLAG_SECOND;
        } else if (c == '\u0000') {

        } else {
          throw parseError(str);
        }
        break;

      case FLAG_SECOND:
        second = parseDigits(str, parser);
        flags |= FLAG_SECOND;
        c = nextChar(str, parser);
        if (c == '.') {
          parser.state = FLAG_FRACTION;
        } else if (c == '+' || c == '-' || c == 'z' || c == 'Z') {
          parser.state = FLAG_OFFSET;
        } else if (c == 'a' || c == 'A' || c == 'p' || c == 'P') {
          parser.state = FLAG_MERIDIEM;
        } else if (c == '\u0000') {

        } else {
          throw parseError(str);
        }

        break;

      case FLAG_FRACTION:
        fraction = parseDigits(str, parser);
        width = parser.width;
        flags |= FLAG_FRACTION;
        c = nextChar(str, parser);
        if (c == '.') {
          parser.state = FLAG_OFFSET;
        } else if (c == '+' || c == '-' || c == 'z' || c == 'Z') {
          parser.state = FLAG_OFFSET;
        } else if (c == 'a' || c == 'A' || c == 'p' || c == 'P') {
          parser.state = FLAG_MERIDIEM;
        } else if (c == '\u0000') {

        } else {
          throw parseError(str);
        }
        break;

      case FLAG_MERIDIEM:
        char m = c;
        c = nextChar(str, parser);
        if ((c == 'm' || c == 'M') && (m == 'p' || m == 'P')) {
          meridiem = 12;
        }
        c = nextChar(str, parser);
        if (c == '+' || c == '-') {
          parser.state = FLAG_OFFSET;
        } else if (c == '\u0000' && parser.state == FLAG_END) {
          continue;
        } else {
          throw parseError(str);
        }
        break;

      case FLAG_OFFSET:
        boolean neg_offset = c == '-';
        if (neg_offset || c == '+') {
          int temp = parseDigits(str, parser);
          c = nextChar(str, parser);
          if (c == ':') {
            int minutes = parseDigits(str, parser);
            offset = (short)(temp * 100 + minutes);
          } else {
            offset = (short)temp;
          }
          if (neg_offset) {
            offset = (short)-offset;
          }
        } else if (c == 'z' || c == 'Z') {
          offset = 0;
        } else {
          throw parseError(str);
        }
        flags |= FLAG_OFFSET;

        // if anything is left over, it's completely invalid
        parser.state = FLAG_END;

        break;
      }
    }

    expectEnd(str, parser);

    if ((options.mode == ParseOptions.MODE_STRICT && (flags & FLAG_DAY) != 0) ||
        options.mode == ParseOptions.MODE_LENIENT) {
      // it's an interval
      millis = (int)scaleFraction(fraction, width, 9);
      return new TimeInterval(neg, days, hour, minute, second, millis);
    } else if ((flags & FLAG_OFFSET) != 0 && !options.forceLocal) {
      millis = (int)scaleFraction(fraction, width, 9);
      return new TimeValue(adjustHour(hour, meridiem), minute, second, millis, offset);
    } else {
      millis = (int)scaleFraction(fraction, width, 3);

      return new TimeValue3(days, adjustHour(hour, meridiem), minute, second, millis);
    }

  }

  /**
   * Appends the given nanosecond fraction, with a leading dot, padded to nine digits and with
   * trailing zero groups dropped.
   *
   * @param builder the target
   * @param fraction the fraction in nanoseconds
   */
  protected static void appendFraction(StringBuilder builder, int fraction) {
    if (fraction > 0) {
      builder.append(".");
      int width = 0;
      int s = 1;
      while (fraction >= s && width <= 9) {
        width++;
        s *= 10;
      }

      for (int i = width; i < 9; i++) {
        builder.append('0');  // pad fraction with leading zeros
      }
      // drop trailing groups of zeros
      if (fraction % 1000000 == 0) {
        builder.append(fraction / 1000000);
      } else if (fraction % 1000 == 0) {
        builder.append(fraction / 1000);
      } else {
        builder.append(fraction);
      }
    }
  }

  private static void expectEnd(String s, ParseState parser) throws DatabaseException {
    int end = s.length();

    while (parser.pos < end) {
      if (s.charAt(parser.pos) == ' ') {
        parser.pos++;
      } else {
        throw parseError(s);
      }
    }
  }

  private static void skipSpaces(String s, ParseState parser) {
    int end = s.length();
    while (parser.pos < end &&
        s.charAt(parser.pos) == ' ') {
      parser.pos++;
    }
  }

  private static void skipToColon(String str, ParseState parser) {
    int pos = str.indexOf(':', parser.pos);
    if (pos > -1) {
      // found a colon. Move back over white space and the digits in front of it
      while (pos > 0 && str.charAt(pos - 1) == ' ') {
        pos--;
      }
      while (pos > 0) {
        char c = str.charAt(pos - 1);
        if (c < '0' || c > '9') {
          break;
        }
        pos--;
      }
      parser.pos = pos;
    }
  }

  private static int parseDigits(String s, ParseState parser) throws DatabaseException {
    parser.width = 0;
    skipSpaces(s, parser);
    int value = 0;

    int end = s.length();
    if (parser.pos >= end) {
      parser.state = FLAG_END;
      return -1;
    }

    int count = 0;
    int start = parser.pos;
    while (parser.pos < end) {
      char c = s.charAt(parser.pos);
      if (c >= '0' && c <= '9') {
        count++;
        // accumulated as a negative number and negated on return
        value = value * 10 - Character.digit(c, 10);
        parser.pos++;
      } else if (start == parser.pos) {
        throw parseError(s);
      } else {
        break;
      }

    }
    parser.width = count;
    return -(value);
  }

  private static char nextChar(String s, ParseState parser) {
    parser.width = 0;
    skipSpaces(s, parser);
    if (parser.pos < s.length()) {
      char c = s.charAt(parser.pos);
      if (c < '0' || c > '9') {
        parser.pos++;
        parser.width = 1;
        return c;
      }
    } else {
      parser.state = FLAG_END;
    }
    return (char)0;
  }

  private static int adjustHour(int hour, int meridiem) {
    // Call after parsing hour
    // Update hours based on meridian
    if (hour >= 0 && hour < 12) {
      return hour + meridiem;
    } else {
      return hour;
    }
  }

  private static long scaleFraction(long value, int from, int to) {
    if (value != 0 && to != from) {
      if (to > from) {
        for (int i = 0; i < to - from; i++) {
          value *= 10L;
        }
      }
      if (to < from) {
        for (int i = 0; i < from - to; i++) {
          value /= 10L;
        }
      }
    }
    return value;
  }

  private static DatabaseException parseError(String string) {
    return new CryptoException("Error parsing Time value [" + string + "].");
  }

  class ParseState {
    public int pos;
    public int state;
    public int width;

    public ParseState(int p, int s) {
      this.pos = p;
      this.state = s;
      this.width = 0;
    }

  }

  public class TimeFormat {

    public static final int FLAG_FULL = 1;
    public static final int FLAG_SHORT = 1;
    public static final int FLAG_LONG = 2;

    public String pattern;
    public Locale locale;
    public int flags = 0;
    public int minWidth = 1;

    public char padChar = ' ';
    public char daySeparator = ' ';
  }

  public class ParseOptions {

    public static final int MODE_STRICT = 0;
    public static final int MODE_LENIENT = 1;
    public static final int MODE_AUTO = 2;

    public int mode = MODE_STRICT;
    public boolean forceLocal = false;

  }

}
