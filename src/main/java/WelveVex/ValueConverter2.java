package WelveVex;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.sql.Clob;
import java.sql.Time;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.UUID;

/**
 * Turns values into text and text into values of a java.sql.Types code, as the client or the
 * source writes them: its date, time and number formats, locale and time zone handling come from
 * the session. template is the one used when no session is at hand.
 */
public class ValueConverter2
{
  private static final int CONVERSION_DATE = 1;
  private static final int CONVERSION_TIME = 2;
  public static ValueConverter2 template;
  private boolean reportsGmtTime = false;
  
  private boolean convertToGmt = false;
  private String[] preferredFormats = new String[0];
  private boolean preferNetDateFormat;
  private String dateTimeFormat;
  private String dateFormat;
  private String timeFormat;
  private Locale locale;
  private boolean replaceInvalidDatesWithNull = false;
  private boolean replaceInvalidTypesWithNull;
  private boolean useGmtForDates = ConnectionFactory.defaultProperties.getBooleanOption(ConnectorProperty.UseGMTForDates, false);
  
  private boolean useTimeZoneForTime = true;
  private boolean checkNumericDateRanges;
  private String binaryDataFormat;
  private static Locale defaultLocale = Locale.US;
  private static Locale cachedLocale;
  private ConversionOrigin origin;
  private Boolean booleanAsBit;
  private boolean invariantDecimalString;
  private int timestampScale;
  private long baseTime = -1L;
  // 0 = none, 1 = TIMETICKS, 2 = UNIXMILIS
  private int timeFormatKind;
  private boolean parseAsTime;
  private boolean suppressFractionPadding = false;
  private boolean appendZeroSuffixToDecimal = true;
  private TimeValue4.ParseOptions dateOptions;
  private DecimalFormat decimalFormat;
  
  public static enum ConversionOrigin
  {
    Client,  Server,  Other;
  }
  
  static
  {
    template = new ValueConverter2();
    template.locale = defaultLocale;
    template.decimalFormat = ((DecimalFormat)DecimalFormat.getInstance(template.locale));
  }
  
  /**
   * Client-side formatter. DateTimeStringFormat, DateStringFormat and TimeStringFormat fall back
   * to ISO-style defaults when unset.
   */
  public static ValueConverter2 fromClientConfig(SessionContext config)
  {
    ValueConverter2 f = template.copy();
    
    f.setUseGmtForDates(config.getBooleanOption(ConnectorProperty.UseGMTForDates, false));
    f.setReportsGmtTime(getBoolean(config, "convertdatetimetogmt", false));
    
    f.setConvertToGmt(getBoolean(config, "convertdatetimetogmt", false));
    String v = config.quoteIdentifier("DateTimeStringFormat");
    if (StringUtils2.isNullOrEmpty(v)) {
      v = "yyyy-MM-dd'T'HH:mm:ss.fffzzz";
    }
    f.setDateTimeFormat(v);
    
    v = config.quoteIdentifier("DateStringFormat");
    if (StringUtils2.isNullOrEmpty(v)) {
      v = "yyyy-MM-dd";
    }
    f.setDateFormat(v);
    
    v = config.quoteIdentifier("TimeStringFormat");
    if (StringUtils2.isNullOrEmpty(v)) {
      v = "HH:mm:ss.fff";
    }
    f.setTimeFormat(v);
    
    f.setPreferredFormats(new String[0]);
    
    f.setPreferNetDateFormat(config.getBooleanOption(ConnectorProperty.PreferNETDateFormat, true));
    
    f.setOrigin(ConversionOrigin.Client);
    
    f.setBooleanAsBit(Boolean.valueOf(getBoolean(config, "BooleanAsBit", false)));
    
    f.setTimestampScale(3);
    
    f.setInvariantDecimalString(getBoolean(config, "invariantdecimalstring", false));
    
    f.setAppendZeroSuffixToDecimal(getBoolean(config, "AppendZeroSuffixToDecimal", true));
    
    return f;
  }
  
  /**
   * Server-side formatter. The ignoreTimeZone option is derived from useTimeZoneForTime, so that
   * setter must run before the options are built here.
   */
  public static ValueConverter2 fromServerConfig(SessionContext config)
  {
    ValueConverter2 f = template.copy();
    
    f.setUseGmtForDates(config.getBooleanOption(ConnectorProperty.UseGMTForDates, false));
    f.setUseTimeZoneForTime(config.getBooleanOption(ConnectorProperty.UseTimeZoneForTime, true));
    
    f.setConvertToGmt(getBoolean(config, "convertdatetimetogmt", false));
    
    f.setReportsGmtTime(config.getBooleanOption(ConnectorProperty.ReportsGMTTime, true));
    
    String[] preferredFormats = getPreferredDateFormats(config);
    f.setPreferredFormats(preferredFormats);
    f.setPreferNetDateFormat(config.getBooleanOption(ConnectorProperty.PreferNETDateFormat, true));
    
    f.setDateTimeFormat(config.getStringOption(ConnectorProperty.SourceDatetimeStringFormat, "yyyy-MM-dd'T'HH:mm:ss.fffzzz"));
    
    f.setDateFormat("yyyy-MM-dd");
    
    f.setReplaceInvalidDatesWithNull(getBoolean(config, "replaceinvaliddateswithnull", false));
    f.setReplaceInvalidTypesWithNull(getBoolean(config, "ReplaceInvalidTypesWithNull", false));
    
    f.setOrigin(ConversionOrigin.Server);
    
    f.setTimestampScale(getInt(config, "defaulttimestampscale", 3));
    
    f.setBaseTime(StringUtils2.valueOrDefault(config.quoteIdentifier("EmptyDateValue"), null));
    
    f.setParseAsTime(config.getBooleanOption(ConnectorProperty.UseRSBTime, false));
    
    f.setCheckNumericDateRanges(config.getBooleanOption(ConnectorProperty.CheckNumericDateRanges, true));
    
    f.setAppendZeroSuffixToDecimal(getBoolean(config, "AppendZeroSuffixToDecimal", true));
    
    TimeValue4.ParseOptions opts = TimeValue4.newOptions();
    opts.forceLocal = (!f.useTimeZoneForTime);
    f.setDateOptions(opts);
    return f;
  }
  
  public static void resetCache()
  {
    cachedLocale = null;
  }
  
  public static DateTimeValue newDate(int y, int m, int d)
  {
    DateTimeValue dt = new DateTimeValue(y, m, d);
    dt.setWeekOffset(1);
    return dt;
  }
  
  public static DateTimeValue newDateTime(int y, int m, int d, int h)
  {
    DateTimeValue dt = new DateTimeValue(1, 1, 1, y, m, d, h);
    dt.setWeekOffset(2);
    return dt;
  }
  
  private ValueConverter2()
  {
    this.dateOptions = TimeValue4.newOptions();
    this.replaceInvalidTypesWithNull = false;
    this.dateTimeFormat = "yyyy-MM-dd'T'HH:mm:ss.fffzzz";
    this.binaryDataFormat = ConnectionFactory.defaultProperties.getStringOption(ConnectorProperty.BinaryDataFormat, "BASE64");
    this.timestampScale = 3;
    this.origin = ConversionOrigin.Other;
    this.booleanAsBit = Boolean.valueOf(false);
    this.timeFormatKind = 0;
  }
  
  /**
   * The preferredFormats array, dateOptions and decimalFormat objects are shared with the source,
   * not duplicated. Date, time and scale related fields not listed here keep constructor defaults.
   */
  public ValueConverter2 copy()
  {
    ValueConverter2 f = new ValueConverter2();
    
    f.reportsGmtTime = this.reportsGmtTime;
    f.useTimeZoneForTime = this.useTimeZoneForTime;
    f.dateOptions = this.dateOptions;
    f.convertToGmt = this.convertToGmt;
    f.preferredFormats = this.preferredFormats;
    f.locale = this.locale;
    f.replaceInvalidDatesWithNull = this.replaceInvalidDatesWithNull;
    f.replaceInvalidTypesWithNull = this.replaceInvalidTypesWithNull;
    f.dateTimeFormat = this.dateTimeFormat;
    f.binaryDataFormat = this.binaryDataFormat;
    f.origin = this.origin;
    f.booleanAsBit = this.booleanAsBit;
    f.baseTime = this.baseTime;
    f.timeFormatKind = this.timeFormatKind;
    f.decimalFormat = this.decimalFormat;
    return f;
  }
  
  public void setUseGmtForDates(boolean value)
  {
    this.useGmtForDates = value;
  }
  
  public void setUseTimeZoneForTime(boolean value)
  {
    this.useTimeZoneForTime = value;
  }
  
  public void setReportsGmtTime(boolean value)
  {
    this.reportsGmtTime = value;
  }
  
  public void setConvertToGmt(boolean value)
  {
    this.convertToGmt = value;
  }
  
  public void setReplaceInvalidDatesWithNull(boolean value)
  {
    this.replaceInvalidDatesWithNull = value;
  }
  
  public void setParseAsTime(boolean value)
  {
    this.parseAsTime = value;
  }
  
  public void setCheckNumericDateRanges(boolean value)
  {
    this.checkNumericDateRanges = value;
  }
  
  public void setDateOptions(TimeValue4.ParseOptions value)
  {
    this.dateOptions = value;
  }
  
  public void setReplaceInvalidTypesWithNull(boolean value)
  {
    this.replaceInvalidTypesWithNull = value;
  }
  
  /**
   * The first TIMETICKS or UNIXMILIS entry wins and selects numeric time parsing; a null or empty
   * array selects none.
   */
  public void setPreferredFormats(String[] value)
  {
    this.preferredFormats = value;
    
    this.timeFormatKind = 0;
    if (value != null) {
      for (int i = 0; i < value.length; i++) {
        if ("TIMETICKS".equals(value[i]))
        {
          this.timeFormatKind = 1;
          break;
        }
        if ("UNIXMILIS".equals(value[i]))
        {
          this.timeFormatKind = 2;
          break;
        }
      }
    }
  }
  
  public void setPreferNetDateFormat(boolean value)
  {
    this.preferNetDateFormat = value;
  }
  
  public void setDateTimeFormat(String value)
  {
    this.dateTimeFormat = value;
  }
  
  public void setDateFormat(String value)
  {
    this.dateFormat = value;
  }
  
  public void setTimeFormat(String value)
  {
    this.timeFormat = value;
  }
  
  public void setTimestampScale(int value)
  {
    this.timestampScale = value;
  }
  
  public void setBaseTime(String value)
  {
    this.baseTime = parseBaseTime(value);
  }
  
  public void setOrigin(ConversionOrigin value)
  {
    this.origin = value;
  }
  
  public void setLocale(Locale value)
  {
    this.locale = value;
    this.decimalFormat = ((DecimalFormat)DecimalFormat.getInstance(this.locale));
  }
  
  public void setBooleanAsBit(Boolean value)
  {
    this.booleanAsBit = value;
  }
  
  public void setInvariantDecimalString(boolean value)
  {
    this.invariantDecimalString = value;
  }
  
  public Locale getLocale()
  {
    return this.locale;
  }
  
  public void setSuppressFractionPadding(boolean value)
  {
    this.suppressFractionPadding = value;
  }
  
  public void setAppendZeroSuffixToDecimal(boolean value)
  {
    this.appendZeroSuffixToDecimal = value;
  }
  
  public void setDecimalSeparator(char value)
  {
    DecimalFormatSymbols symbols = this.decimalFormat.getDecimalFormatSymbols();
    symbols.setDecimalSeparator(value);
    // The new format is built from the template's locale, not this instance's, and only the edited
    // symbols are carried over.
    this.decimalFormat = ((DecimalFormat)DecimalFormat.getInstance(template.locale));
    this.decimalFormat.setDecimalFormatSymbols(symbols);
  }
  
  public void setGroupingSeparator(char value)
  {
    DecimalFormatSymbols symbols = this.decimalFormat.getDecimalFormatSymbols();
    symbols.setGroupingSeparator(value);
    this.decimalFormat = ((DecimalFormat)DecimalFormat.getInstance(template.locale));
    this.decimalFormat.setDecimalFormatSymbols(symbols);
  }
  
  public Object convertValue(String sourceValue, int targetType, int decimalCount)
    throws DatabaseException
  {
    return convertValueWithFlag(sourceValue, targetType, decimalCount, this.reportsGmtTime);
  }
  
  /**
   * Type codes follow java.sql.Types, with 66647 used for UUID. Target 12 returns the source text
   * unchanged, even when it is null. An empty string becomes null only when
   * replaceInvalidTypesWithNull is set; otherwise each parser decides, and the numeric ones return
   * zero.
   */
  public Object convertValueWithFlag(String sourceValue, int targetType, int decimalCount, boolean useGmt)
    throws DatabaseException
  {
    if (targetType == 12) {
      return sourceValue;
    }
    if ((sourceValue == null) || ((this.replaceInvalidTypesWithNull) && ("".equals(sourceValue)))) {
      return null;
    }
    try
    {
      switch (targetType)
      {
      case 0: 
        return null;
      case 16: 
        return parseBoolean(sourceValue);
      case -5: 
        return Long.valueOf(parseLong(sourceValue));
      case -6: 
        return Byte.valueOf(parseByte(sourceValue));
      case 5: 
        return Short.valueOf(parseShort(sourceValue));
      case 4: 
        return Integer.valueOf(parseInt(sourceValue));
      case 2: 
      case 3: 
        return parseDecimal(sourceValue, decimalCount);
      case 6: 
        return Float.valueOf(parseFloat(sourceValue, decimalCount));
      case 8: 
        return Double.valueOf(parseDouble(sourceValue, decimalCount));
      case 91: 
        try
        {
          return parseDateTimeWithFormats(sourceValue, false, this.preferredFormats, true);
        }
        catch (DatabaseException nme1)
        {
          throw new DatabaseException("", 
            Messages3.format(
            "Error parsing date value [{0}].", 
            new Object[] { sourceValue, nme1 }));
        }
      case 93: 
        try
        {
          DateTimeValue dt = parseDateTimeWithFormats(sourceValue, useGmt, this.preferredFormats, false);
          // Converting to UTC happens after parsing so that the GMT flag and preferred formats
          // decide how the text is read first.
          if ((this.convertToGmt) && (dt != null)) {
            dt = dt.toUtc();
          }
          return dt;
        }
        catch (DatabaseException nme1)
        {
          throw new DatabaseException("", 
            Messages3.format(
            "Error parsing date value [{0}].", 
            new Object[] { sourceValue }), nme1);
        }
      case 92: 
        return parseTemporal(sourceValue);
      case -3: 
      case -2: 
      case -4: 
      case 2004: 
        return parseBinary(sourceValue);
      case 66647: 
        return parseUuid(sourceValue);
      }
      if (this.replaceInvalidDatesWithNull) {
        return null;
      }
      return sourceValue;
    }
    catch (Exception ex)
    {
      // With replaceInvalidTypesWithNull, any parse failure becomes null instead of an exception.
      if (this.replaceInvalidTypesWithNull) {
        return null;
      }
      if ((ex instanceof DatabaseException)) {
        throw ((DatabaseException)ex);
      }
      throw new DatabaseException("CoreTypeConverter", 
        StringUtils2.errorMessage(ex), ex);
    }
  }
  
  public String formatValue(Object value)
  {
    String format = this.dateTimeFormat;
    if ((value instanceof DateTimeValue))
    {
      int dateOnly = ((DateTimeValue)value).getWeekOffset();
      if (dateOnly == 1)
      {
        if (!StringUtils2.isNullOrEmpty(this.dateFormat)) {
          format = this.dateFormat;
        }
      }
      else if ((dateOnly == 2) && 
        (!StringUtils2.isNullOrEmpty(this.timeFormat))) {
        format = this.timeFormat;
      }
    }
    else if (((value instanceof TimeValue4)) && 
      (!StringUtils2.isNullOrEmpty(this.timeFormat)))
    {
      format = this.timeFormat;
    }
    return formatValueWithPattern(value, format);
  }
  
  public String formatValueWithPattern(Object value, String format)
  {
    if (value == null) {
      return null;
    }
    if ((value instanceof BigDecimal))
    {
      // Above a scale of 255 engineering notation is used, which avoids writing out hundreds of
      // fraction digits.
      if (((BigDecimal)value).scale() > 255) {
        return ((BigDecimal)value).toEngineeringString();
      }
      NumberFormat nf = NumberFormat.getInstance(this.invariantDecimalString ? defaultLocale : this.locale);
      nf.setMaximumFractionDigits(Integer.MAX_VALUE);
      nf.setGroupingUsed(false);
      // Padding to the value's own scale keeps trailing zeros, so 1.50 with scale 2 prints "1.50"
      // and not "1.5".
      if ((!this.suppressFractionPadding) && (this.appendZeroSuffixToDecimal)) {
        nf.setMinimumFractionDigits(((BigDecimal)value).scale());
      }
      return nf.format(value);
    }
    if (((value instanceof Float)) || ((value instanceof Double)))
    {
      NumberFormat nf = NumberFormat.getInstance(this.locale);
      nf.setMaximumFractionDigits(Integer.MAX_VALUE);
      nf.setGroupingUsed(false);
      return nf.format(value);
    }
    if ((value instanceof DateTimeValue))
    {
      DateTimeValue dt = (DateTimeValue)value;
      // Only timestamps (week offset 0) are converted to UTC; dates and times are printed as
      // stored.
      if ((this.convertToGmt) && (dt.getWeekOffset() == 0))
      {
        dt = dt.toUtc();
        
        // strip trailing zone letters; the UTC offset is appended explicitly
        int skip = -1;
        // Trailing 'z'/'Z' pattern letters are removed and a fixed "+00:00" is appended, so
        // "yyyy-MM-dd'T'HH:mm:ss.fffzzz" ends with +00:00 whatever the local zone is.
        for (int i = format.length() - 1; i >= 0; i--)
        {
          char c = format.charAt(i);
          if ((c == 'Z') || (c == 'z')) {
            skip = i;
          } else {
            break;
          }
        }
        if (skip > -1) {
          format = format.substring(0, skip);
        }
        String str = dt.format(format, false, this.locale);
        if (skip != -1) {
          str = str + "+00:00";
        }
        return str;
      }
      return dt.format(format, false, this.locale);
    }
    if ((value instanceof TimeValue4)) {
      return ((TimeValue4)value).toString();
    }
    // The CLOB is read in 255-char chunks; if reading fails the value falls through to the generic
    // branches below and ends in toString().
    if ((value instanceof Clob))
    {
      Clob clob = (Clob)value;
      
      StringBuffer sb = new StringBuffer();
      
      char[] buffer = new char[255];
      
      Reader r = null;
      try
      {
        r = clob.getCharacterStream();
        for (;;)
        {
          int count = r.read(buffer);
          if (count == -1) {
            break;
          }
          sb.append(buffer, 0, count);
        }
        return sb.toString();
      }
      catch (Exception localException) {}
      finally
      {
        if (r != null) {
          try
          {
            r.close();
          }
          catch (IOException localIOException2) {}
        }
      }
    }
    if (((value instanceof Boolean)) && (this.booleanAsBit.booleanValue())) {
      return ((Boolean)value).booleanValue() ? "1" : "0";
    }
    if ((value instanceof byte[])) {
      return StringUtils2.bytesToString((byte[])value);
    }
    return value.toString();
  }
  
  private static boolean getBoolean(ConnectionProperties props, String name, boolean def)
  {
    try
    {
      return StringUtils2.toBoolean(props.quoteIdentifier(name), def);
    }
    catch (RuntimeException nme1) {}
    return def;
  }
  
  /**
   * Values from the option and from the raw "PreferredDateFormats" key are joined with ';' and
   * split again; null when both are empty.
   */
  private static String[] getPreferredDateFormats(SessionContext config)
  {
    String[] arr = config.getStringArrayOption(ConnectorProperty.PreferredDateFormats, new String[0]);
    
    String v = config.quoteIdentifier("PreferredDateFormats");
    
    StringBuilder sb = new StringBuilder();
    sb.append(v == null ? "" : v);
    for (String fc : arr)
    {
      if ((sb.length() > 0) && (sb.charAt(sb.length() - 1) != ';')) {
        sb.append(";");
      }
      sb.append(fc);
    }
    return sb.length() == 0 ? null : 
      StringUtils2.split(sb.toString(), ";");
  }
  
  private static int getInt(ConnectionProperties props, String name, int def)
  {
    try
    {
      return StringUtils2.toInt(props.quoteIdentifier(name), def);
    }
    catch (RuntimeException nme1) {}
    return def;
  }
  
  private static String join(String[] arr)
  {
    StringBuilder sb = new StringBuilder();
    for (String s : arr) {
      sb.append(sb.length() > 0 ? ";" + s : s);
    }
    return sb.toString();
  }
  
  private int parseInt(String value)
    throws DatabaseException
  {
    if ((value == null) || (value.equals(""))) {
      return 0;
    }
    try
    {
      // For a non-US locale only locale-aware parsing is used; for US, plain parsing is tried
      // first with a locale-aware fallback.
      if (!this.locale.equals(defaultLocale)) {
        return StringUtils2.toIntWithLocale(value, 0, this.locale);
      }
      try
      {
        return Integer.parseInt(value);
      }
      catch (Exception ex)
      {
        return StringUtils2.toIntWithLocale(value, 0, this.locale);
      }
    }
    catch (RuntimeException nme1)
    {
      // "true" and "false" are accepted as 1 and 0 only after numeric parsing has failed.
      if (StringUtils2.equalsIgnoreCase(value, "true")) {
        return 1;
      }
      if (StringUtils2.equalsIgnoreCase(value, "false")) {
        return 0;
      }
      throw nme1;
    }
  }
  
  private long parseLong(String value)
    throws DatabaseException
  {
    if ((value == null) || (value.equals(""))) {
      return 0L;
    }
    try
    {
      if (!this.locale.equals(defaultLocale)) {
        return StringUtils2.toLongWithLocale(value, 0L, this.locale);
      }
      try
      {
        return Long.parseLong(value);
      }
      catch (Exception ex)
      {
        try
        {
          // Values beyond the long range are accepted through BigInteger, and longValue keeps only
          // the low 64 bits, so 2^64 + 5 becomes 5.
          return new BigInteger(value).longValue();
        }
        catch (Exception ex1)
        {
          return StringUtils2.toLongWithLocale(value, 0L, this.locale);
        }
      }
    }
    catch (RuntimeException nme1)
    {
      if (StringUtils2.equalsIgnoreCase(value, "true")) {
        return 1L;
      }
      if (StringUtils2.equalsIgnoreCase(value, "false")) {
        return 0L;
      }
      throw nme1;
    }
  }
  
  private boolean parseBoolean(String value)
    throws DatabaseException
  {
    return StringUtils2.toBoolean(value, false);
  }
  
  /**
   * Empty or null input gives BigDecimal.ZERO. The shared decimalFormat is changed in place to
   * parse BigDecimal with unlimited fraction digits. Unparseable text other than true/false yields
   * null.
   */
  private BigDecimal parseDecimal(String value, int decimals)
  {
    if (value != null) {
      value = value.trim();
    }
    if ((value == null) || (value.equals(""))) {
      return BigDecimal.ZERO;
    }
    // The requested scale is capped at 28.
    decimals = Math.min(decimals, 28);
    

    String trimmed = value.toUpperCase();
    DecimalFormat format = this.decimalFormat;
    format.setMaximumFractionDigits(Integer.MAX_VALUE);
    format.setParseBigDecimal(true);
    BigDecimal result = null;
    try
    {
      result = (BigDecimal)format.parse(trimmed);
    }
    catch (Exception e)
    {
      if (StringUtils2.equalsIgnoreCase(trimmed, "true")) {
        result = new BigDecimal(1);
      } else if (StringUtils2.equalsIgnoreCase(trimmed, "false")) {
        result = new BigDecimal(0);
      }
    }
    // 6 is BigDecimal.ROUND_HALF_EVEN. Widening the scale (1.5 to 1.500 for 3 decimals) happens
    // only when appendZeroSuffixToDecimal is set; narrowing (1.2345 to 1.234 for 3 decimals)
    // always happens.
    if ((decimals > 0) && (result != null)) {
      if (decimals > result.scale())
      {
        if (this.appendZeroSuffixToDecimal) {
          result = result.setScale(decimals, 6);
        }
      }
      else {
        result = result.setScale(decimals, 6);
      }
    }
    return result;
  }
  
  private double parseDouble(String value, int decimals)
    throws DatabaseException
  {
    if ((value == null) || (value.equals(""))) {
      return 0.0D;
    }
    try
    {
      double d;
      if (this.locale.equals(defaultLocale)) {
        d = StringUtils2.toDouble(value.toString(), 0.0D);
      } else {
        d = StringUtils2.toDoubleWithLocale(value.toString(), 0.0D, this.locale);
      }
      if (decimals <= 0) {
        return d;
      }
      // Going through Double.toString avoids binary artefacts: 2.675 at 2 decimals becomes 2.68
      // and not 2.67.
      return new BigDecimal(Double.toString(d)).setScale(decimals, 
        RoundingMode.HALF_UP).doubleValue();
    }
    catch (RuntimeException nme1)
    {
      if (StringUtils2.equalsIgnoreCase(value, "true")) {
        return 1.0D;
      }
      if (StringUtils2.equalsIgnoreCase(value, "false")) {
        return 0.0D;
      }
      throw nme1;
    }
  }
  
  private float parseFloat(String value, int decimals)
    throws DatabaseException
  {
    if ((value == null) || (value.equals(""))) {
      return 0.0F;
    }
    try
    {
      float d;
      if (this.locale.equals(defaultLocale)) {
        d = StringUtils2.toFloat(value.toString(), 0.0F);
      } else {
        d = StringUtils2.toFloatWithLocale(value.toString(), 0.0F, this.locale);
      }
      if (decimals <= 0) {
        return d;
      }
      return new BigDecimal(Float.toString(d)).setScale(decimals, 
        RoundingMode.HALF_UP).floatValue();
    }
    catch (RuntimeException nme1)
    {
      if (StringUtils2.equalsIgnoreCase(value, "true")) {
        return 1.0F;
      }
      if (StringUtils2.equalsIgnoreCase(value, "false")) {
        return 0.0F;
      }
      throw nme1;
    }
  }
  
  private short parseShort(String value)
    throws DatabaseException
  {
    if ((value == null) || (value.equals(""))) {
      return 0;
    }
    try
    {
      if (!this.locale.equals(defaultLocale)) {
        return StringUtils2.toShortWithLocale(value.toString(), (short)0, this.locale);
      }
      try
      {
        return Short.parseShort(value);
      }
      catch (Exception ex)
      {
        return StringUtils2.toShortWithLocale(value.toString(), (short)0, this.locale);
      }
    }
    catch (RuntimeException nme1)
    {
      if (StringUtils2.equalsIgnoreCase(value, "true")) {
        return 1;
      }
      if (StringUtils2.equalsIgnoreCase(value, "false")) {
        return 0;
      }
      throw nme1;
    }
  }
  
  private byte parseByte(String value)
    throws DatabaseException
  {
    if ((value == null) || (value.equals(""))) {
      return 0;
    }
    if (this.locale.equals(defaultLocale))
    {
      try
      {
        return Byte.parseByte(value);
      }
      catch (Exception ex)
      {
        return StringUtils2.toByteWithLocale(value.toString(), (byte)0, this.locale);
      }
    }
    return StringUtils2.toByteWithLocale(value.toString(), (byte)0, this.locale);
  }
  
  private DateTimeValue parseDateTimeWithFormats(String value, boolean parseAsGmt, String[] preferredFormats, boolean parseAsDate)
    throws DatabaseException
  {
    if ((value == null) || (value.equals("")))
    {
      return null;
    }
    DateTimeValue dt = tryParseDateTime(value.toString(), parseAsGmt, preferredFormats, parseAsDate);
    // The week offset doubles as a kind marker read by formatValue: 1 for a date, 0 for a
    // timestamp, 2 for a time.
    if (parseAsDate) {
      dt.setWeekOffset(1);
    } else {
      dt.setWeekOffset(0);
    }
    // For timestamps, a scale of 0 to 2 drops the extra millisecond digits: scale 1 gives a
    // divisor of 10^(3-1) = 100, so 456 ms becomes 400 ms. A scale of 3 or more, or a negative
    // one, leaves milliseconds as parsed.
    if ((!parseAsDate) && (this.timestampScale > -1) && (this.timestampScale < 3))
    {
      // truncate milliseconds to the configured timestamp scale
      dt.addMilliseconds(0 - dt.getMillisecond() % (int)Math.pow(10.0D, 3 - this.timestampScale));
    }
    return dt;
  }
  
  /**
   * With parseAsTime set, time-of-day parsing tries numeric ticks (only when a tick kind is
   * configured), then TimeValue4.parse, then an ISO duration. Otherwise the same order yields a
   * DateTimeValue on 0001-01-01 marked as a time. Each failure is swallowed so the next form is
   * tried; only when all fail is a parse error thrown.
   */
  private Object parseTemporal(String value)
    throws DatabaseException
  {
    if ((value == null) || (value.equals("")))
    {
      return null;
    }
    Object result = null;
    if (this.parseAsTime)
    {
      TimeValue4 tv = null;
      if (this.timeFormatKind != 0) {
        try
        {
          tv = parseTimeOfDay(value, this.timeFormatKind);
        }
        catch (Exception localException) {}
      }
      if (tv == null) {
        try
        {
          tv = TimeValue4.parse(value, this.dateOptions);
        }
        catch (Exception localException1) {}
      }
      if (tv == null) {
        try
        {
          tv = parseIsoTime(value);
        }
        catch (Exception localException2) {}
      }
      if (tv == null) {
        throw Messages3.createException("ParseException", "Error parsing date value [{0}].", new Object[] { value });
      }
      result = tv;
    }
    else
    {
      DateTimeValue dt = null;
      if (this.timeFormatKind != 0) {
        try
        {
          dt = parseTicks(value, getBaseTime(), this.timeFormatKind);
        }
        catch (Exception localException3) {}
      }
      if (dt == null) {
        try
        {
          dt = parseDateTimeFull(value, getBaseTime(), this.useTimeZoneForTime);
        }
        catch (Exception localException4) {}
      }
      if (dt == null) {
        try
        {
          dt = parseDateFromParts(value, getBaseTime());
        }
        catch (Exception localException5) {}
      }
      if (dt == null) {
        throw Messages3.createException("ParseException", "Error parsing date value [{0}].", new Object[] { value });
      }
      dt.setWeekOffset(2);
      result = dt;
    }
    return result;
  }
  
  private byte[] parseBinary(String value)
    throws DatabaseException
  {
    if (value == null) {
      return null;
    }
    if (StringUtils2.equalsIgnoreCase("BASE64", this.binaryDataFormat)) {
      return StringUtils2.decodeBase64(value);
    }
    if (StringUtils2.equalsIgnoreCase("HEXTEXT", this.binaryDataFormat)) {
      return StringUtils2.hexToBytes(StringUtils2.getBytes(value, "ISO-8859-1"));
    }
    return StringUtils2.getBytes(value, "ISO-8859-1");
  }
  
  public UUID parseUuid(String data)
    throws Exception
  {
    return UUID.fromString(data);
  }
  
  /**
   * When useGmtForDates is set and the value came from the client or an unspecified origin, a
   * value of at most 10 characters with no ':' is treated as a date-only text and parsed as GMT,
   * e.g. "2020-01-31". Server values keep the given parseAsGmt.
   */
  private DateTimeValue tryParseDateTime(String value, boolean parseAsGmt, String[] preferredFormats, boolean parseAsDate)
    throws DatabaseException
  {
    DateTimeValue dt = null;
    DateTimeValue helper = DateTimeValue.threadDefault();
    // short values without a time part are treated as GMT dates when configured
    if ((this.useGmtForDates) && ((this.origin == ConversionOrigin.Client) || (this.origin == ConversionOrigin.Other)) && (!StringUtils2.isNullOrEmpty(value)) && (value.length() <= 10) && (value.indexOf(':') == -1)) {
      parseAsGmt = true;
    }
    try
    {
      // Preferred patterns are tried first; any failure there, or a null result, falls back to the
      // general parse of the thread's default value.
      dt = helper.parseWithPatterns(value, preferredFormats, parseAsGmt, this.preferNetDateFormat, true, this.locale, parseAsDate, this.checkNumericDateRanges);
    }
    catch (Exception localException) {}
    if (dt == null) {
      dt = helper.parse(value, parseAsGmt, this.locale);
    }
    return dt;
  }
  
  /**
   * A negative baseTime means unset and is replaced lazily with the column factory default on
   * first read.
   */
  public long getBaseTime()
  {
    if (this.baseTime < 0L) {
      this.baseTime = ColumnFactory.defaultBaseTime;
    }
    return this.baseTime;
  }
  
  /**
   * The empty-date value must match "MMM/dd/yyyy"; anything unparseable leaves baseTime unset
   * (-1).
   */
  private static long parseBaseTime(String value)
  {
    if (StringUtils2.isNullOrEmpty(value)) {
      return -1L;
    }
    try
    {
      DateTimeValue dt = DateTimeValue.parseWithPattern(value, "MMM/dd/yyyy");
      return dt.getTicks();
    }
    catch (DatabaseException nme1) {}
    return -1L;
  }
  
  public static DateTimeValue parseDateTime(String str, long baseTime)
    throws DatabaseException
  {
    return parseDateTimeFull(str, baseTime, true);
  }
  
  // Parses "[T][days.]hh:mm[:ss[.fff]]" with an optional am/pm or zone offset suffix
  public static DateTimeValue parseDateTimeFull(String str, long baseTime, boolean acceptTimeZoneInfo)
    throws DatabaseException
  {
    if (StringUtils2.isNullOrEmpty(str)) {
      return new DateTimeValue(1, 1, 1, 0, 0, 0, 0);
    }
    int length = str.length();
    int i = 0;
    
    int firstColon = str.indexOf(':');
    if (firstColon == -1) {
      throw Messages3.createException("ParseException", "Error parsing date value [{0}].", new Object[] { str });
    }
    i = firstColon + 1;
    int firstPoint = str.indexOf('.');
    // A '.' after the first colon is a fraction separator, not a days separator, so it is dropped
    // here and picked up by the scan below.
    if (firstPoint > firstColon) {
      firstPoint = -1;
    }
    int secondColon = str.indexOf(':', i);
    if (secondColon > -1) {
      i = secondColon + 1;
    }
    int secondPoint = -1;
    int numbersEndIndex = -1;
    // Scans the seconds and fraction digits; the first space or non-digit ends the numeric part
    // and marks where an am/pm or offset suffix may begin.
    for (; i < length; i++)
    {
      char c = str.charAt(i);
      if (c == '.') {
        secondPoint = i;
      } else if ((c == ' ') || (c < '0') || (c > '9')) {
        break;
      }
    }
    // With no fractional point, a missing second colon means "hh:mm", so the minutes end at i;
    // otherwise the seconds end at i.
    if (secondPoint == -1)
    {
      if (secondColon == -1) {
        secondColon = i;
      } else {
        secondPoint = i;
      }
    }
    else
    {
      numbersEndIndex = i;
    }
    while ((i < length) && (str.charAt(i) == ' ')) {
      i++;
    }
    // 43 and 45 are the char codes of '+' and '-'; the sign is stored and applied to the offset
    // hours and minutes later.
    int sign = 43;
    if (i < length) {
      if (str.charAt(i) == '-')
      {
        sign = 45;
        i++;
      }
      else if (str.charAt(i) == '+')
      {
        i++;
      }
    }
    String timeZoneOffset;
    if (i < length) {
      timeZoneOffset = str.substring(i, length);
    } else {
      timeZoneOffset = null;
    }
    int dateStart = 0;
    int indexT = str.indexOf('T');
    // A 'T' is only treated as a date/time separator when it comes before the first colon, so
    // "T10:30" parses as 10:30.
    if ((indexT > 0) && (indexT < firstColon)) {
      dateStart = indexT + 1;
    }
    String daysText = null;
    String minutesText = null;
    String secondsText = null;
    String ticksText = null;
    if (firstPoint > 0)
    {
      daysText = str.substring(dateStart, firstPoint);
      dateStart = firstPoint + 1;
    }
    String hoursText = str.substring(dateStart, firstColon);
    dateStart = firstColon + 1;
    if (secondColon > 0)
    {
      minutesText = str.substring(dateStart, secondColon);
      dateStart = secondColon + 1;
    }
    if (secondPoint > 0)
    {
      secondsText = str.substring(dateStart, secondPoint);
      dateStart = secondPoint + 1;
    }
    if (numbersEndIndex > 0)
    {
      String fractionText = str.substring(dateStart, numbersEndIndex);
      // pad or cut the fraction to exactly three digits
      char[] chars = new char[3];
      for (int j = 0; j < 3; j++) {
        if (j < fractionText.length()) {
          chars[j] = fractionText.charAt(j);
        } else {
          chars[j] = '0';
        }
      }
      ticksText = String.valueOf(chars);
    }
    try
    {
      int partSign = (daysText != null ? daysText : hoursText).startsWith("-") ? -1 : 1;
      int days = daysText == null ? 0 : Integer.parseInt(daysText);
      int hours = Integer.parseInt(hoursText);
      hours = partSign * (Math.abs(hours) + Math.abs(days) * 24);
      int minutes = minutesText == null ? 0 : Integer.parseInt(minutesText);
      int seconds = secondsText == null ? 0 : Integer.parseInt(secondsText);
      int ms = ticksText == null ? 0 : Integer.parseInt(ticksText);
      DateTimeValue dt = new DateTimeValue(1, 1, 1, hours, partSign * minutes, 
        partSign * seconds, partSign * ms);
      if ((acceptTimeZoneInfo) && (!StringUtils2.isNullOrEmpty(timeZoneOffset)))
      {
        // "pm" adds 12 hours to whatever was parsed, so "12:00 pm" yields hour 24; "am" leaves the
        // value unchanged.
        if (StringUtils2.equalsIgnoreCase("pm", timeZoneOffset))
        {
          dt.addHours(12);
        }
        else if (!StringUtils2.equalsIgnoreCase("am", timeZoneOffset))
        {
          if (StringUtils2.equalsIgnoreCase("z", timeZoneOffset)) {
            timeZoneOffset = "0000";
          }
          // "+05:30" and "+0530" both become "0530"; a short offset such as "5" is right-padded to
          // "5000", which reads as 50 hours.
          timeZoneOffset = StringUtils2.replace(timeZoneOffset, ":", "");
          // Offsets longer than four digits after removing colons are rejected rather than
          // truncated.
          if (timeZoneOffset.length() > 4) {
            throw Messages3.createException("ParseException", "Error parsing date value [{0}].", new Object[] { str });
          }
          char[] chars = new char[4];
          for (int j = 0; j < 4; j++) {
            if (j < timeZoneOffset.length()) {
              chars[j] = timeZoneOffset.charAt(j);
            } else {
              chars[j] = '0';
            }
          }
          timeZoneOffset = String.valueOf(chars);
          
          int tzHours = Integer.parseInt(timeZoneOffset.substring(0, 2));
          int tzMinutes = Integer.parseInt(timeZoneOffset.substring(2, 4));
          
          // For "-03:30" both parts become negative (-3 h, -30 min) before being added to the
          // parsed time.
          int multiplier = sign == 45 ? -1 : 1;
          tzHours *= multiplier;
          tzMinutes *= multiplier;
          
          dt = dt.addTimeOffset(tzHours, tzMinutes, 0);
        }
      }
      return dt;
    }
    catch (Exception ex)
    {
      throw new DatabaseException("", 
        Messages3.format("Error parsing date value [{0}].", 
        new Object[] { str }), ex);
    }
  }
  
  /**
   * Returns null when the text is not a plain long, so the caller can fall back to the next
   * parser. Kind 1 treats the number as 100-ns ticks since 0001-01-01: 36000000000 ticks / 10000 =
   * 3600000 ms = 01:00:00. Kind 2 treats it as Unix milliseconds.
   */
  private static DateTimeValue parseTicks(String str, long baseTime, int timeFormatKind)
    throws DatabaseException
  {
    long ticks;
    try
    {
      ticks = Long.parseLong(str);
    }
    catch (NumberFormatException ex)
    {
      return null;
    }
    if (1 == timeFormatKind)
    {
      DateTimeValue ret = new DateTimeValue(1, 1, 1, 0, 0, 0);
      ret.addMilliseconds(ticks / 10000L);
      return ret;
    }
    if (2 == timeFormatKind) {
      return DateTimeValue.fromUnixMillis(ticks, true);
    }
    return null;
  }
  
  /**
   * Same numeric rules as parseTicks but yields a time of day. With kind 1, 45015000 * 10000 ticks
   * gives 45015000 ms = 12:30:15.000; hours are not wrapped at 24.
   */
  private static TimeValue4 parseTimeOfDay(String str, int timeFormatKind)
    throws DatabaseException
  {
    long l;
    try
    {
      l = Long.parseLong(str);
    }
    catch (NumberFormatException ex)
    {
      return null;
    }
    if (1 == timeFormatKind)
    {
      l /= 10000L;
      
      return TimeValue4.of(
        (int)(l / 1000L / 3600L), 
        (int)(l / 1000L % 3600L) / 60, 
        (int)(l / 1000L % 3600L) % 60, 
        (int)(l % 1000L));
    }
    if (2 == timeFormatKind) {
      return TimeValue4.fromSqlTime(new Time(l));
    }
    return null;
  }
  
  private static DateTimeValue parseDateFromParts(String str, long baseTime)
    throws DatabaseException
  {
    int[] p = splitIsoDuration(str);
    int h = p[4];
    int mi = p[5];
    int s = p[6];
    int ms = p[7];
    
    return new DateTimeValue(1, 1, 1, h, mi, s, ms);
  }
  
  private static TimeValue4 parseIsoTime(String str)
    throws DatabaseException
  {
    int[] p = splitIsoDuration(str);
    return TimeValue4.of(p[4], p[5], p[6], p[7]);
  }
  
  public static Locale parseLocaleDefault(String value)
    throws DatabaseException
  {
    return parseLocale(value, Locale.getDefault());
  }
  
  public static Locale parseLocaleUs(String value)
    throws DatabaseException
  {
    return parseLocale(value, Locale.US);
  }
  
  /**
   * "en-US" and "en_US" both match; an unknown name throws, while null or empty returns the given
   * default.
   */
  private static Locale parseLocale(String value, Locale defaultValue)
    throws DatabaseException
  {
    if (!StringUtils2.isNullOrEmpty(value))
    {
      if (value.equalsIgnoreCase("Current")) {
        return Locale.getDefault();
      }
      String localeName = value.replace("-", "_");
      for (Locale loc : Locale.getAvailableLocales()) {
        if (localeName.equalsIgnoreCase(loc.toString()))
        {
          return loc;
        }
      }
      throw Messages3.createException("GetRealException", "The culture setting [{0}] is not supported.", new Object[] { localeName });
    }
    return defaultValue;
  }
  
  // Splits an ISO 8601 duration (e.g. PT1H2M3.5S) into sign, date and time fields
  private static int[] splitIsoDuration(String str)
    throws DatabaseException
  {
    if (StringUtils2.isNullOrEmpty(str)) {
      throw Messages3.createException("ParseException", "Error parsing date value [{0}].", new Object[] { "" });
    }
    // The prefix must be "P" or "-P" after trimming; anything else is a parse error.
    String upper = str.trim().toUpperCase();
    if ((!upper.startsWith("P")) && (!upper.startsWith("-P"))) {
      throw Messages3.createException("ParseException", "Error parsing date value [{0}].", new Object[] { str });
    }
    boolean negative = false;
    int year = 0;
    int month = 0;
    int day = 0;
    int hour = 0;
    int min = 0;
    int sec = 0;
    int ms = 0;
    boolean datePart = true;
    StringBuilder sb = new StringBuilder();
    for (char c : upper.toCharArray()) {
      // Any '-' anywhere marks the whole value negative, not just a leading one.
      if (c == '-') {
        negative = true;
      } else if (c != 'P') {
        if (c == 'Y')
        {
          year = Integer.parseInt(sb.toString());
          sb.delete(0, sb.length());
        }
        else if ((c == 'M') && (datePart))
        {
          month = Integer.parseInt(sb.toString());
          sb.delete(0, sb.length());
        }
        else if (c == 'D')
        {
          day = Integer.parseInt(sb.toString());
          sb.delete(0, sb.length());
        }
        else if (c == 'T')
        {
          datePart = false;
        }
        else if (c == 'H')
        {
          hour = Integer.parseInt(sb.toString());
          sb.delete(0, sb.length());
        }
        else if ((c == 'M') && (!datePart))
        {
          min = Integer.parseInt(sb.toString());
          sb.delete(0, sb.length());
        }
        else if (c == 'S')
        {
          String value = sb.toString();
          int index = value.indexOf(".");
          if (index > -1)
          {
            sec = Integer.parseInt(value.substring(0, index));
            // The fraction is read as a decimal and cut to whole milliseconds: ".5" gives 500 and
            // ".1234" gives 123.
            ms = (int)(1000.0D * 
              Double.parseDouble(
              "0" + 
              value.substring(index, value.length())));
          }
          else
          {
            sec = Integer.parseInt(value);
          }
          sb.delete(0, sb.length());
        }
        else
        {
          // A designator with no digits before it leaves the buffer empty, so Integer.parseInt
          // throws NumberFormatException.
          sb.append(c);
        }
      }
    }
    return new int[] { negative ? 1 : 0, year, month, day, hour, min, sec, 
      ms };
  }
  
  /**
   * The locale of the ClientCulture setting: "Current" or none is the default locale.
   */
  public static Locale parseClientLocale(String value)
    throws DatabaseException
  {
    return parseLocaleDefault(value);
  }

  /**
   * The locale of the culture setting; none is en-US.
   */
  public static Locale parseCultureLocale(String value)
    throws DatabaseException
  {
    return parseLocaleUs(value);
  }

  /**
   * Sets the format dates with a time are written and read in.
   */
  public void setFormat(String value)
  {
    setDateTimeFormat(value);
  }

  public Object execute(String sourceValue, int targetType, int decimalCount)
    throws DatabaseException
  {
    return convertValue(sourceValue, targetType, decimalCount);
  }

  public String format(DateTimeValue value)
  {
    return formatValue(value);
  }

  public String adapt(DateTimeValue value)
  {
    return formatValue(value);
  }

  /** Same as format. */
  public String write(DateTimeValue value)
  {
    return formatValue(value);
  }

  /** Same as format. */
  public String toLiteral(DateTimeValue value)
  {
    return formatValue(value);
  }

  public String formatDateTime(DateTimeValue value)
  {
    return formatValueWithPattern(value, this.dateTimeFormat);
  }

  public String formatDate(DateTimeValue value)
  {
    return formatValueWithPattern(value, StringUtils2.isNullOrEmpty(this.dateFormat) ? "yyyy-MM-dd" : this.dateFormat);
  }

  /**
   * The value as an SQL literal: text quoted with its quotes doubled, numbers as they are written,
   * booleans as 1 or 0, NULL for none.
   */
  public String toSqlString(Object value)
  {
    if (value == null)
      return "NULL";
    if (value instanceof Number)
      return formatValue(value);
    if (value instanceof Boolean)
      return ((Boolean) value).booleanValue() ? "1" : "0";
    return "'" + formatValue(value).replace("'", "''") + "'";
  }

  @Override
  public Object clone()
    throws CloneNotSupportedException
  {
    return copy();
  }
}
