package WelveVex;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Infers a type name (integer, long, double, currency, boolean, date,
 * datetime, time, decimal or string) from string values.
 */
public class ValueTypeDetector
{

  /**
   * Matches H:MM:SS or HH:MM:SS with hours 0-23, minutes and seconds 0-59, and an optional 1 to 8
   * digit fraction, e.g. "23:59:07.5"; "24:00:00" does not match.
   */
  private static final RegexPattern TIME_PATTERN;

  static
  {
    TIME_PATTERN = new RegexPattern(
        "^(2[0-3]|[01]?[0-9]):([0-5]?[0-9]):([0-5]?[0-9])(\\.[0-9]{1,8})?$",
        1
    );
  }

  private String value;

  // State that gets consumed as the value is parsed.
  private boolean maybeBoolean = false;
  private boolean maybeCurrency = false;
  private boolean maybeTime = false;
  private boolean maybeDate = false;
  private boolean maybeDateTime = false;
  private boolean maybeDouble = false;
  private boolean maybeInteger = false;
  private boolean maybeLong = false;
  private boolean useDecimal = false;
  private boolean maybeDecimal = false;
  private boolean unknown = true;
  private boolean acceptPercent = false;
  private boolean trackMaxLength = false;
  private int maxLength = -1;
  private boolean hasDateType = false;

  private char negativeSign = '-';
  private char positiveSign = '+';

  private char[] dateSeparators = {'/', '-', ':', ' ', '.'};

  private Locale locale = null;
  private char decimalSeparator;
  private char groupingSeparator;
  private char percentSign = '%';
  private NumberFormat numberFormat;
  private String[] formats = new String[0];

  /**
   * Detector with default options. See {@link TypeConversionOptions}.
   *
   * @param value value returned by {@link #getValue()} and compared in equals.
   */
  public ValueTypeDetector(String value)
  {
    this(value, new TypeConversionOptions());
  }

  /**
   * Detector with explicit conversion options.
   *
   * @param value   value returned by {@link #getValue()} and compared in equals.
   * @param options flags controlling which candidate types are still possible.
   */
  public ValueTypeDetector(String value, TypeConversionOptions options)
  {
    this.value = value;

    // Seed each candidate flag from options. Each parse step clears the
    // flags that no longer fit.
    maybeBoolean = options.mapBitToBoolean;
    maybeCurrency = options.mapCurrency;
    maybeTime = options.mapTime;
    maybeDate = options.mapDate;

    maybeDateTime = options.mapDateTime;
    maybeDouble = options.mapDouble;
    maybeInteger = options.mapInt;
    maybeLong = options.mapLong;
    useDecimal = options.useUnicode;
    // maxLength is only raised in detect when this flag is set, so otherwise getLength falls back
    // to the fixed per-type sizes.
    trackMaxLength = options.defaultMode;
    acceptPercent = options.useCompression;
    formats = options.typeNames;
    // Records that date detection was requested at all, before parsing clears maybeDate or
    // maybeDateTime.
    if (maybeDate || maybeDateTime)
    {
      hasDateType = true;
    }
    setCulture(options.dateFormat);
  }

  /**
   * Switches the active number/date culture and refreshes the
   * decimal/grouping separators. The default culture (no name) is US.
   *
   * @param languageTag null/empty for default, "Current" for the JVM default,
   *                    or a Java locale tag (e.g. "en_US").
   */
  public void setCulture(String languageTag)
  {
    try
    {
      // An unknown tag throws before any field is assigned, so locale, numberFormat and both
      // separators stay on the previous culture.
      locale = parseLocale(languageTag, Locale.US);
      numberFormat = DecimalFormat.getNumberInstance(locale);
      // The separators come from the locale, so "1,5" is a double under a comma-decimal culture
      // but a grouped integer under US.
      decimalSeparator = ((DecimalFormat) numberFormat).getDecimalFormatSymbols().getDecimalSeparator();
      groupingSeparator = ((DecimalFormat) numberFormat).getDecimalFormatSymbols().getGroupingSeparator();
    }
    catch (DatabaseException e)
    {
      // Keep the previous culture, or the default culture when none is set yet.
      if (numberFormat == null)
      {
        setCulture(null);
      }
    }
  }

  /**
   * One-shot helper: switch culture then immediately detect the type.
   */
  public String parseWithCulture(String value, String languageTag) throws DatabaseException
  {
    setCulture(languageTag);
    return detect(value);
  }

  /**
   * Main entry point - inspects the supplied value and narrows the candidate
   * set. Returns the inferred type name. The return value is identical to
   * calling {@link #getTypeName()} afterwards.
   */
  public String detect(String rawValue)
  {
    // A null or empty value leaves every flag untouched, so a detector that never saw a non-empty
    // value reports "unknown".
    if (!StringUtils2.isNullOrEmpty(rawValue))
    {
      if (trackMaxLength)
      {
        if (rawValue.length() > maxLength)
        {
          maxLength = rawValue.length();
        }
      }
      unknown = false;
      boolean hasCurrencySymbol = false;
      boolean decimalPoint = false;
      boolean hasDigit = false;
      boolean digitBeforeExp = false;
      boolean inExponent = false;
      boolean digitAfterExp = false;
      boolean mantissaSign = false;
      int whitespaceCount = 0;
      int digitCount = 0;
      char firstDigit = 0;

      // Cheap fast-path: the value looks like an HH:MM:SS[.fraction] only.
      if (maybeTime && matchesTimeOnly(rawValue))
      {
        maybeTime = true;
        maybeBoolean = false;
        maybeCurrency = false;
        maybeDate = false;
        maybeDateTime = false;
        maybeDouble = false;
        maybeInteger = false;
        maybeLong = false;
        unknown = false;
      }
      else
      {
        // From here on the value is not a bare time, so time survives only if a date format parse
        // later sets it.
        maybeTime = false;
        if (!(maybeInteger || maybeLong || maybeDouble || maybeBoolean || maybeCurrency))
        {
        }
        else
        {
          for (int i = 0; i < rawValue.length(); i++)
          {
            char ch = rawValue.charAt(i);
            // Every character that is not an ASCII letter rules out boolean, because only "t",
            // "f", "true" or "false" are accepted.
            if (((ch < 'A') || (ch > 'Z')) && ((ch < 'a') || (ch > 'z')))
            {
              maybeBoolean = false;
              if (!maybeCurrency && !maybeInteger && !maybeLong && !maybeDouble)
              {
              }
              else
              {
                if ((ch < '0') || (ch > '9'))
                {
                  if (ch == decimalSeparator)
                  {
                    maybeInteger = false;
                    maybeLong = false;
                    if (decimalPoint)
                    {
                      maybeCurrency = false;
                      maybeDouble = false;
                    }
                    else
                    {
                      decimalPoint = true;
                    }
                  }
                  else if (Character.getType(ch) == Character.CURRENCY_SYMBOL)
                  {
                    maybeInteger = false;
                    maybeLong = false;
                    maybeDouble = false;
                    if (hasCurrencySymbol)
                    {
                      maybeCurrency = false;
                    }
                    else
                    {
                      hasCurrencySymbol = true;
                      whitespaceCount = 0;
                    }
                  }
                  else if (((ch == negativeSign) || (ch == positiveSign)) && inExponent && !mantissaSign && !digitAfterExp)
                  {
                    mantissaSign = true;
                  }
                  else if (ch == groupingSeparator)
                  {
                    // grouping separators are allowed in currency and
                    // numeric inputs - we simply skip them
                    continue;
                  }
                  else if (((ch != negativeSign) && (ch != positiveSign)) || (i > 0))
                  {
                    maybeInteger = false;
                    maybeLong = false;
                    maybeDouble = false;
                    if (ch == ' ')
                    {
                      whitespaceCount++;
                    }
                    if (hasCurrencySymbol && whitespaceCount > 1)
                    {
                      maybeCurrency = false;
                    }
                    else if ((ch != ' ') && ((ch != percentSign) || !acceptPercent || (i == 0) || (i != (rawValue.length() - 1))))
                    {
                      maybeCurrency = false;
                    }
                    // Trailing whitespace without a currency symbol rules out currency.
                    if (!hasCurrencySymbol && (whitespaceCount >= 1) && (i == (rawValue.length() - 1)))
                    {
                      maybeCurrency = false;
                    }
                  }
                }
                else
                {
                  digitCount++;
                  if (digitCount == 1)
                  {
                    firstDigit = ch;
                  }
                  hasDigit = true;
                  if (!digitBeforeExp && !inExponent)
                  {
                    digitBeforeExp = true;
                  }
                  else if (inExponent && !digitAfterExp)
                  {
                    digitAfterExp = true;
                  }
                }
                // These are an if/else chain, so once i exceeds 11 the long and double length
                // checks are never reached here; the exact range checks further down do that work.
                if (i > 11)
                {
                  maybeInteger = false;
                }
                else if (i > 20)
                {
                  maybeLong = false;
                }
                else if (i > 309)
                {
                  maybeDouble = false;
                }
              }
            }
            else
            {
              if (maybeBoolean)
              {
                if ((ch != 't') && (ch != 'T') && (ch != 'f') && (ch != 'F'))
                {
                  maybeBoolean = false;
                }
                else if ((rawValue.length() > 1) && !rawValue.equalsIgnoreCase("true") && !rawValue.equalsIgnoreCase("false"))
                {
                  maybeBoolean = false;
                }
              }
              // The first E after a digit starts the exponent and also counts as a decimal point,
              // so "1E5" is not an integer.
              if (digitBeforeExp && ((ch == 'E') || (ch == 'e')) && !inExponent)
              {
                inExponent = true;
                decimalPoint = true;
                maybeInteger = false;
                maybeLong = false;
              }
              else
              {
                maybeInteger = false;
                maybeLong = false;
                maybeDouble = false;
                maybeCurrency = false;
                maybeDecimal = false;
                if (digitAfterExp)
                {
                  digitAfterExp = false;
                }
                break;
              }
            }
          }
        }
        if ((maybeInteger || maybeLong || maybeDouble || maybeCurrency))
        {
          // A mantissa followed by E with no exponent digits, such as "12E", is not a number.
          if (digitBeforeExp && inExponent && !digitAfterExp)
          {
            maybeCurrency = false;
            maybeInteger = false;
            maybeLong = false;
            maybeDouble = false;
          }
        }
        // With useDecimal, any well-formed exponent value becomes decimal rather than double.
        if (this.useDecimal && (inExponent && digitBeforeExp && digitAfterExp))
        {
          maybeDecimal = true;
          maybeCurrency = false;
          maybeDouble = false;
          maybeLong = false;
          maybeInteger = false;
        }
        // No digits at all, or a multi-digit leading-zero number that also contains whitespace, is
        // not numeric.
        if (!hasDigit || ((digitCount > 1) && !decimalPoint && (firstDigit == '0') && (whitespaceCount >= 1)))
        {
          maybeCurrency = false;
          maybeDouble = false;
          maybeInteger = false;
          maybeLong = false;
        }
        if (maybeInteger)
        {
          // An int has at most 10 digits, not counting a leading minus; only the borderline length
          // is actually parsed to check range.
          int limit = 10;

          if (digitCount == limit)
          {
            try
            {
              // This sets parse-integer-only on the shared numberFormat and leaves it set for
              // later calls.
              numberFormat.setParseIntegerOnly(true);

              Number n = numberFormat.parse(rawValue);

              int i = n.intValue();
              // The value fits in an int only if narrowing to int does not change it, e.g.
              // 2147483648 fails.
              maybeInteger = (n.longValue() == i);
            }
            catch (Exception err)
            {
              maybeInteger = false;
            }
          }
          else if (digitCount > limit)
          {
            maybeInteger = false;
          }
        }
        if (!maybeInteger)
        {
          if (maybeLong)
          {
            // The limit here is the string length, not the digit count: 19 digits, or 20
            // characters with a leading minus.
            int limit = (rawValue.charAt(0) == negativeSign) ? 20 : 19;

            if (rawValue.length() == limit)
            {
              try
              {
                Long.parseLong(rawValue);
                maybeLong = true;
              }
              catch (Exception err)
              {
                maybeLong = false;
              }
            }
            else if (rawValue.length() > limit)
            {
              maybeLong = false;
            }
          }
          if (!maybeLong)
          {
            if (maybeDouble)
            {
              // Only values at least this long are actually parsed; shorter ones stay double
              // without a check.
              int limit = (rawValue.charAt(0) == negativeSign) ? 309 : 308;

              if (rawValue.length() >= limit)
              {
                try
                {
                  Double.parseDouble(rawValue);
                  maybeDouble = true;
                }
                catch (Exception err)
                {
                  maybeDouble = false;
                }
              }
            }
            else if (!maybeBoolean && !maybeCurrency)
            {
              if (maybeTime || maybeDate || maybeDateTime)
              {
                checkDateFormats(rawValue, formats);
              }
            }
            else
            {
              maybeDateTime = (maybeTime = (maybeDate = false));
            }
          }
        }
      }
    }
    return getTypeName();
  }

  private boolean matchesTimeOnly(String s)
  {
    return TIME_PATTERN.matches(s);
  }

  /**
   * Tries the given formats, or a generic parse when no formats are given,
   * and clears the date, datetime and time flags when the value does not
   * parse. A parsed value with a non-zero time of day is not a plain date.
   */
  private void checkDateFormats(String s, String[] customFormats)
  {
    DateTimeValue dt = DateTimeValue.threadDefault();
    boolean onlyDigits = StringUtils2.isNumeric(s.trim());
    int separatorIdx;

    if (customFormats.length > 0)
    {
      String[] encodedFormats = {
          "UNIX",
          "UNIXMILIS",
          "UNIX_17",
          "TICKS",
          "FILETICKS"
      };
      for (String f : customFormats)
      {
        try
        {
          // Digit-only values are parsed only with the numeric epoch style formats, so "20240101"
          // is never tried against text patterns.
          if (onlyDigits && !StringUtils2.arrayContains(encodedFormats, f, true))
          {
            continue;
          }
          DateTimeValue result = dt.parseWithPattern2(s, f);

          // A parse succeeded; a non-zero time of day rules out a plain date.
          if ((result.getHour() != 0) || (result.getMinute() != 0) || (result.getSecond() != 0))
          {
            maybeDate = false;
          }
          // The first format that parses wins; later formats are not tried.
          return;
        }
        catch (Exception err)
        {
        }
      }
    }
    else if (!onlyDigits)
    {
      // Without an explicit format list, only bother with parse2 if the
      // value looks date-like (contains a recognised separator).
      try
      {
        separatorIdx = 0;
        boolean containsSeparator = false;
        while (!containsSeparator && (separatorIdx < dateSeparators.length))
        {
          // Index greater than 0 is required, so a leading separator such as "-5" does not count
          // as date-like.
          if (s.indexOf(dateSeparators[separatorIdx]) > 0)
          {
            containsSeparator = true;
          }
          separatorIdx++;
        }
        if (containsSeparator)
        {
          // A successful parse keeps the value as a date or datetime.
          DateTimeValue result = dt.parse2(s);
          if ((result.getHour() != 0) || (result.getMinute() != 0) || (result.getSecond() != 0))
          {
            maybeDate = false;
          }
          return;
        }
      }
      catch (DatabaseException err)
      {
      }
    }
    // Reached when no format parsed or the value had no separator: date, datetime and time are all
    // ruled out.
    maybeDateTime = (maybeTime = (maybeDate = false));
  }

  /**
   * @return one of: unknown, string, integer, double, long, currency,
   *   boolean, date, time, datetime, decimal.
   */
  public String getTypeName()
  {
    if (this.unknown)
    {
      return "unknown";
    }
    if (maybeInteger)
    {
      return "integer";
    }
    if (maybeLong)
    {
      return "long";
    }
    if (maybeDouble)
    {
      return "double";
    }
    if (maybeCurrency)
    {
      return "currency";
    }
    if (maybeBoolean)
    {
      return "boolean";
    }
    if (maybeDate)
    {
      return "date";
    }
    if (maybeDateTime)
    {
      return "datetime";
    }
    if (maybeTime)
    {
      return "time";
    }
    if (maybeDecimal)
    {
      return "decimal";
    }
    return "string";
  }

  /**
   * Forces the inferred type to the given type name. Unrecognised names
   * give "unknown".
   */
  public void setTypeName(String type)
  {
    unknown = false;
    // Clears every candidate so exactly one flag, or none for "string", is set afterwards.
    maybeCurrency = (maybeInteger = (maybeLong = (maybeDouble = (maybeTime = (maybeDate = (maybeDateTime = (maybeBoolean = (maybeDecimal = false))))))));
    String t = type.toLowerCase();
    if (t.equals("string"))
    {
      ;
    }
    else if (t.equals("int") || t.equals("integer") || t.equals("int32"))
    {
      maybeInteger = true;
    }
    else if (t.equals("long") || t.equals("int64") || t.equals("bigint"))
    {
      maybeLong = true;
    }
    else if (t.equals("bool") || t.equals("boolean"))
    {
      maybeBoolean = true;
    }
    else if (t.equals("double"))
    {
      maybeDouble = true;
    }
    else if (t.equals("datetime") || t.equals("timestamp"))
    {
      maybeDateTime = true;
    }
    else if (t.equals("date"))
    {
      maybeDate = true;
    }
    else if (t.equals("time"))
    {
      maybeTime = true;
    }
    else if (t.equals("currency"))
    {
      maybeCurrency = true;
    }
    else if (t.equals("decimal") || t.equals("numeric"))
    {
      maybeDecimal = true;
    }
    else
    {
      unknown = true;
    }
  }

  /**
   * Equality is defined purely by the underlying value.
   */
  @Override
  public boolean equals(Object o)
  {
    // Throws ClassCastException for a non-detector argument; hashCode is not overridden to match.
    return (o != null) && (((ValueTypeDetector) o).getValue().equals(value));
  }

  public String getValue()
  {
    return value;
  }

  /**
   * @return length estimate for the inferred type.
   */
  public int getLength()
  {
    int len = -1;
    if (maybeInteger)
    {
      len = 11;
    }
    else if (maybeLong)
    {
      len = 20;
    }
    else if (maybeDouble)
    {
      len = 22;
    }
    else if (maybeCurrency)
    {
      len = 38;
    }
    else if (maybeBoolean)
    {
      return 1;
    }
    else if (maybeDate)
    {
      return 10;
    }
    else if (maybeDateTime)
    {
      return 16;
    }
    else
    {
      len = 2000;
    }
    // The observed maximum raises the estimate above the type default; e.g. maxLength 2500 for a
    // string gives 3000.
    if (maxLength > len)
    {
      // String lengths are rounded up to the next multiple of 1000.
      if (len == 2000)
      {
        return ((maxLength / 1000) + 1) * 1000;
      }
      return maxLength;
    }
    return len;
  }

  /**
   * Converts a java-style language tag (e.g. en_US, fr_FR) to a Locale.
   * The "Current" tag returns the JVM default. An empty/null tag returns
   * the supplied fallback locale instead of throwing.
   */
  private static Locale parseLocale(String languageTag, Locale fallback) throws DatabaseException
  {
    if (!StringUtils2.isNullOrEmpty(languageTag))
    {
      if (languageTag.equalsIgnoreCase("Current"))
      {
        return Locale.getDefault();
      }

      // "en-US" is normalised to "en_US" and matched case-insensitively against Locale.toString().
      String normalized = languageTag.replace("-", "_");
      Locale[] availableLocales = Locale.getAvailableLocales();
      for (int i = 0; i < availableLocales.length; i++)
      {
        if (normalized.equalsIgnoreCase(availableLocales[i].toString()))
        {
          return availableLocales[i];
        }
      }
      throw new DatabaseException(
          "CoreException",
          StringUtils2.format("The culture setting [{0}] is not supported.", new String[]{normalized}));
    }
    return fallback;
  }

}
