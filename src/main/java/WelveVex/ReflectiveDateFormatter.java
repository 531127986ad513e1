package WelveVex;

import java.lang.reflect.Method;

/**
 * Date formatting class that calls the java.time classes reflectively and falls back to
 * DateTimeValue when they are not available.
 *
 */
class ReflectiveDateFormatter {

  private static Method addMethod;
  private static Method parsePatternMethod;
  private static Method formatMethod;

  private static Object systemZone;

  static {

    try {
      // the java.time classes are looked up reflectively so the code also loads where they
      // do not exist
      Class zonedClass = Class.forName("java.time.ZonedDateTime");
      Class zoneClass = Class.forName("java.time.ZoneId");

      // Both time classes must resolve for the zoned factory and system zone to be set; any
      // failure leaves the fields null.
      if (zonedClass != null && zoneClass != null) {
        addMethod = zonedClass.getMethod("of", int.class, int.class, int.class, int.class,
            int.class, int.class, int.class, zoneClass);
        systemZone = zoneClass.getMethod("systemDefault").invoke(null);
      }

      Class formatType = Class.forName("java.time.format.DateTimeFormatter");
      Class argType = Class.forName("java.time.temporal.TemporalAccessor");
      parsePatternMethod = formatType.getMethod("ofPattern", String.class);
      if (parsePatternMethod != null) {
        formatMethod = formatType.getMethod("format", argType);
      }
    } catch (Exception ex) {
      // java.time is not available
    }
  }

  private Object formatter;

  public ReflectiveDateFormatter(String pattern) {
    try {
      if (parsePatternMethod != null) {
        formatter = parsePatternMethod.invoke(null, pattern);
      }
    } catch (Exception ex) {
      // move on
    }
  }

  /**
   * Formats the date/time information in the given parameters.
   */
  public String formatTimestamp(int year, int month, int day, int hour, int minute, int second,
      int nano) throws Exception {

    // Without a formatter or format method the fallback builds the string from DateTimeValue.
    if (formatter != null && formatMethod != null) {

      Object zoned = addMethod.invoke(null, year, month, day, hour, minute, second, nano,
          systemZone);

      return (String)formatMethod.invoke(formatter, zoned);
    } else {

      // fallback without java.time: format to milliseconds and splice in the remaining digits
      int millis = nano / 1000000;
      // The sub-millisecond digits, e.g. nano 1234500 gives millis 1 and extra 234500.
      int extra = nano % 1000000;
      DateTimeValue t = new DateTimeValue(year, month, day, hour, minute, second, millis);

      if (extra == 0) {
        return t.format("yyyy-MM-dd'T'HH:mm:ss.fffzzz");
      }
      String base = t.format("yyyy-MM-dd'T'HH:mm:ss.fffzzz");
      StringBuilder sb = new StringBuilder();
      while (sb.length() < 6) {
        sb.insert(0, extra % 10);
        extra /= 10;
      }
      int len = sb.length();
      // Trailing zeros are dropped but the first digit is kept; 234500 becomes 2345.
      for (int i = sb.length() - 1; i > 0; i--) {
        if (sb.charAt(i) == '0') {
          len--;
        } else {
          break;
        }
      }
      if (len != sb.length()) {
        sb.setLength(len);
      }
      // The extra digits are inserted just before the zone sign; if no sign is found the base text
      // is returned without them.
      int pos = base.indexOf("+");
      if (pos < 0) {
        pos = base.indexOf("-", base.indexOf("T"));
      }
      if (pos < 0) {
        return base;
      } else {
        return base.substring(0, pos) + sb.toString() + base.substring(pos);
      }
    }
  }

}
