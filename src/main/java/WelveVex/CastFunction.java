/*
 * Implements the SQL CAST function. invoke resolves the target type from the type-name argument,
 * reads the optional precision and scale, and converts the first argument through one branch per
 * type code. evaluate builds only the result column's metadata from the same arguments. The static
 * helpers resolveTypeCode, getPrecision and getScale are shared by invoke, evaluate and
 * getCastArgs, so type names and argument positions are read the same way at planning time and at
 * run time. Arguments are positional: the value, the type name, an optional third argument
 * (precision, or fraction digits for timestamps) and an optional fourth (scale).
 */
package WelveVex;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.nio.charset.Charset;

public class CastFunction extends BaseFunction {

   public static final String FUNCTION_NAME = "CAST";
   /**
    * Returned by isAggregate; the no-argument constructor leaves it false.
    */
   private boolean strictMode;


   public CastFunction() {
       this(false);
   }


   public CastFunction(boolean strictMode) {
      super("CAST", -99, 2, 255);
      this.strictMode = strictMode;
   }


   /**
    * Returns null when fewer than two arguments are given or the value is null. The type is
    * resolved before the null check, so an unknown type name fails even for a null value.
    */
   @Override
   public Object invoke(FunctionCallContext context, Object[] args) throws Exception {
      if(args != null && args.length > 1) {

         int typeCode = resolveTypeCode(args);
         int scale = getScale(args);

         Object value = args[0];
         if(value == null) {
            return null;
         } else {

            String text;
            // Input that is not a DateTimeValue is formatted to text and parsed with code 93. Only
            // year, month and day are kept, so any time of day is dropped.
            if(typeCode == 91) {
               if(!(value instanceof DateTimeValue)) {
                  text = ValueConverter2.template.formatValue(value);
                  value = ValueConverter2.template.convertValue(text, 93, 0);
               }

               DateTimeValue dateTime = (DateTimeValue)value;
               return ValueConverter2.newDate(dateTime.getYear(), dateTime.getMonth(), dateTime.getDay());
            } else if(typeCode == 92) {

               // The UseRSBTime connection property, false by default, decides whether the time
               // fields come back as a TimeValue4 or as a value from ValueConverter2.newDateTime.
               boolean useRsbTime = evaluateBooleanArg(context.getConnectionConfig(), ConnectorProperty.UseRSBTime, false);
               if(value instanceof TimeValue4) {
                  return value;
               } else {
                  if(value instanceof DateTimeValue) {
                     DateTimeValue dateTime = (DateTimeValue)value;
                     return useRsbTime?TimeValue4.of(dateTime.getHour(), dateTime.getMinute(), dateTime.getSecond(), dateTime.getMillisecond()):ValueConverter2.newDateTime(dateTime.getHour(), dateTime.getMinute(), dateTime.getSecond(), dateTime.getMillisecond());
                  } else {
                     // Other values go through the same text reparse as the date branch before
                     // their time fields are taken.
                     text = ValueConverter2.template.formatValue(value);
                     DateTimeValue parsed = (DateTimeValue)ValueConverter2.template.convertValue(text, 93, 0);
                     return useRsbTime?TimeValue4.of(parsed.getHour(), parsed.getMinute(), parsed.getSecond(), parsed.getMillisecond()):ValueConverter2.newDateTime(parsed.getHour(), parsed.getMinute(), parsed.getSecond(), parsed.getMillisecond());
                  }
               }
            } else if(typeCode == 93) {

               // Values of other types go through the context's write converter first, so the
               // casts below work on a DateTimeValue.
               if(!(value instanceof DateTimeValue)) {
                  value = context.getWriteConverter().convert(value, (DateTimeValue)null);
               }

               // -1 means there is no third argument. Any negative count, or a count above 7,
               // leaves the value untouched.
               int fractionDigits = -1;
               if(args.length >= 3) {
                  fractionDigits = registry.toInt(args[2], -1);
               }

               if(fractionDigits > 7) {
                  return value;
               } else if(fractionDigits > 3) {
                  long ticks = ((DateTimeValue)value).getTicks();
                  int divisor = (int)Math.pow(10.0D, (double)(7 - fractionDigits));
                  long truncated = ticks / (long)divisor * (long)divisor;
                  ((DateTimeValue)value).setFractionFromTicks(truncated);
                  return value;
               } else if(fractionDigits > -1) {
                  long millis = ((DateTimeValue)value).getJavaDate().getTime();
                  int divisor = (int)Math.pow(10.0D, (double)(3 - fractionDigits));
                  millis = millis / (long)divisor * (long)divisor;
                  return new DateTimeValue(millis * 10000L);
               } else {
                  return value;
               }
            } else if(typeCode == 3) {
               // Here the third argument is the precision. Scale is checked first, so a scale
               // given without a precision (precision -1) is rejected. With both absent, the final
               // else converts without any bounds check.
               int precision = getPrecision(args);
               if(scale > precision) {
                 throw Messages3.newError("CAST", "The scale should be less than or equal to the precision.", new Object[0]);
               } else if(precision > -1) {

                  text = ValueConverter2.template.formatValue(value);
                  if(text != null && !text.equals("")) {
                     // Counts the digits before the decimal point, skipping a leading minus.
                     // "-12.5" gives 2, and "0.75" gives 0 because of the leading-zero rule below.
                     boolean positive = true;
                     if(text.charAt(0) == 45) {
                        positive = false;
                     }
                     int length = text.length();
                     int integerDigits = 0;
                     boolean beforeDot = true;
                     for(int index = !positive?1:0; index < length; ++index) {
                        if('.' == text.charAt(index)) {
                           beforeDot = false;
                           // a single leading zero before the dot does not count as a digit
                           if(integerDigits == 1) {
                              int previous = index - 1;
                              if(previous >= 0 && '0' == text.charAt(previous)) {
                                 integerDigits = 0;
                              }
                           }
                        } else if(beforeDot) {
                           ++integerDigits;
                        }
                     }

                     // The whole part must fit in the precision, and the scale must fit in what is
                     // left. For 123.456 with precision 5 and scale 2 there are 3 integer digits,
                     // and 2 <= 5 - 3 passes. The result is 123.46 under HALF_UP when
                     // AppendZeroSuffixToDecimal is true or unset; scale 3 would be rejected.
                     if(precision < integerDigits) {
                        throw Messages3.newError("CAST", "The precision \'{0}\' specified in the CAST function is invalid.", new Object[]{Integer.valueOf(precision)});
                     } else {
                        BigDecimal decimal = (BigDecimal)context.getWriteConverter().convert(text, typeCode, scale, null);
                        // A missing scale counts as 0 for both the fit check and setScale.
                        if(scale == -1) {
                           scale = 0;
                        }
                        if(scale > precision - integerDigits) {
                           throw Messages3.newError("CAST", "The scale \'{0}\' specified in the CAST function is invalid.", new Object[]{Integer.valueOf(scale)});
                        } else {
                           return StringUtil2.toBoolean(context.getConnectionConfig().getProperty("AppendZeroSuffixToDecimal"), true) ? decimal.setScale(scale, RoundingMode.HALF_UP) : decimal;
                        }
                     }
                  } else {
                     // Empty formatted text yields zero instead of an error.
                     return BigDecimal.ZERO;
                  }
               } else {
                  text = ValueConverter2.template.formatValue(value);
                  return ValueConverter2.template.convertValue(text, typeCode, scale);
               }
            } else if(typeCode == -5) {
               text = ValueConverter2.template.formatValue(value);
               BigDecimal decimal = new BigDecimal(text);
               BigDecimal rounded;
               // Rounds toward zero. Magnitudes below 1 become 0; negatives round with CEILING and
               // positives with FLOOR to precision minus scale digits. So -7.9 (precision 2, scale
               // 1) keeps 1 digit and becomes -7, and 123.9 becomes 123.
               if(decimal.abs().compareTo(BigDecimal.ONE) < 0) {
                  rounded = BigDecimal.ZERO;
               } else if(decimal.compareTo(BigDecimal.ZERO) < 0) {
                  rounded = decimal.round(new MathContext(decimal.precision() - decimal.scale(), RoundingMode.CEILING));
               } else {
                  rounded = decimal.round(new MathContext(decimal.precision() - decimal.scale(), RoundingMode.FLOOR));
               }

               // longValueExact throws when the whole number lies outside the long range. That
               // failure is reported as a cast error naming the original text.
               try {
                  return Long.valueOf(rounded.longValueExact());
               } catch (Exception e) {
                  throw ErrorFactory4.newError("Function",
                                              ErrorFactory4.format("The value \'{0}\' can't be cast to LONG.", new Object[]{text}), new Object[0]);
               }
            } else {
               // The text is parsed as a double and accepted only within the inclusive int range.
               // intValue then truncates toward zero, so "12.9" gives 12 and "-3.7" gives -3.
               if(typeCode == 4) {
                  text = ValueConverter2.template.formatValue(value);

                  Double number;
                  try {
                     number = Double.parseDouble(text);
                  } catch (Exception e) {
                     throw ErrorFactory4.newError("Function",
                                                 ErrorFactory4.format("The value \'{0}\' can't be cast to INTEGER.", new Object[]{text}), new Object[0]);
                  }

                  if(!(number.doubleValue() < -2.147483648E9D) && !(number.doubleValue() > 2.147483647E9D)) {
                     return Integer.valueOf(number.intValue());
                  }

                  throw ErrorFactory4.newError("Function",
                                              ErrorFactory4.format("The value \'{0}\' can't be cast to INTEGER.", new Object[]{text}), new Object[0]);
               } else if(typeCode == 5) {
                  text = ValueConverter2.template.formatValue(value);

                  Float number;
                  try {
                     number = Float.parseFloat(text);
                  } catch (Exception e) {
                     throw ErrorFactory4.newError("Function", ErrorCodeException.messageOf(e), new Object[0]);
                  }

                  if(!(number.floatValue() < -32768.0F) && !(number.floatValue() > 32767.0F)) {
                     return Short.valueOf(number.shortValue());
                  }

                  throw ErrorFactory4.newError("Function",
                                              ErrorFactory4.format("The value \'{0}\' can't be cast to SHORT", new Object[]{text}), new Object[0]);
               } else if(typeCode == 12) {
                  // Week offset 1 formats as a date only. Offset 2 formats as a time that shows
                  // milliseconds only when they are nonzero. Any other offset uses the template's
                  // formatting.
                  if(value instanceof DateTimeValue) {
                     DateTimeValue dateTime = (DateTimeValue)value;
                     return 1 == dateTime.getWeekOffset()?dateTime.format("yyyy-MM-dd"):(2 == dateTime.getWeekOffset()?(dateTime.getMillisecond() != 0?dateTime.format("HH:mm:ss.fff"):dateTime.format("HH:mm:ss")):ValueConverter2.template.formatValue(dateTime));
                  } else {
                     // Byte arrays are decoded with windows-1252, a single-byte charset in which
                     // each byte becomes one character.
                     return value instanceof byte[]?new String(((byte[])value), Charset.forName("windows-1252")):ValueConverter2.template.formatValue(value);
                  }
               } else if(typeCode == 66647) {
                  // 32 hex digits without dashes are turned into the 8-4-4-4-12 UUID form
                  text = ValueConverter2.template.formatValue(value).trim();
                  // Text of any other length, including text that already has dashes, is returned
                  // trimmed but otherwise unchanged.
                  if(text.length() == 32) {
                     String part1 = text.substring(0, 8);
                     String part2 = text.substring(8, 12);
                     String part3 = text.substring(12, 16);
                     String part4 = text.substring(16, 20);
                     String part5 = text.substring(20);
                     text = part1 + "-" + part2 + "-" + part3 + "-" + part4 + "-" + part5;
                  }

                  return text;
               } else {
                  // Remaining type codes are converted from their formatted text by the template,
                  // using the requested scale.
                  text = ValueConverter2.template.formatValue(value);
                  return ValueConverter2.template.convertValue(text, typeCode, scale);
               }
            }
         }
      } else {
         return null;
      }
   }


   /**
    * Builds the result column metadata at planning time without converting any value, so the value
    * slot (index 0) stays null. Type name, precision and scale are copied from the literal
    * sources, and a negative precision or scale falls back to the TypeHelper default for the type.
    * The set flag is carried over from the first source's column, and the pair is returned with a
    * null value.
    */
   @Override
   public FunctionOperand evaluate(FunctionOperand[] sources) throws Exception {
      int count = sources.length;
      Object[] values = new Object[sources.length];
      boolean isSet = false;
      if(count >= 1 && sources[0].getColumn() != null) {
         isSet = sources[0].getColumn().isSet();
      }
      if(count >= 2 && sources[1].getValue() != null) {
         values[1] = sources[1].getValue().getValue();
      }
      if(count >= 3 && sources[2].getValue() != null) {
         values[2] = sources[2].getValue().getValue();
      }
      if(count >= 4 && sources[3].getValue() != null) {
         values[3] = sources[3].getValue().getValue();
      }
      int tp = resolveTypeCode(values);
      int precision = getPrecision(values);
      if(precision < 0) {
         precision = TypeHelper.getPrecision(tp);
      }
      int scale = getScale(values);
      if(scale < 0) {
         scale = TypeHelper.getScale(tp);
      }
      int columnSize = TypeHelper.getLength(tp, precision);
      ColumnMetadata columnMetadata = new ColumnMetadata(-1, "", "", "", "", "CAST", "CAST", tp, 0, precision, columnSize,
                                                              scale, false, false, false, true, true, isSet, false, null, null, null);
      return new ColumnValuePair(columnMetadata, null);
   }


   /**
    * Answers with the constructor's strictMode flag, which is false by default.
    */
   @Override
   public boolean isAggregate() {
      return this.strictMode;
   }


   @Override
   public boolean isVolatile() {
      return true;
   }

   /**
    * Reads the type name, precision and scale from a parsed CAST call's literal arguments. Returns
    * them as {typeCode, precision, scale}, with -1 for a precision or scale that is absent.
    */
   public static int[] getCastArgs(FunctionExpression call) throws Exception {
      CloneableArrayList callArgs = call.getArgs();
      Object[] values = new Object[callArgs.size()];
      if(callArgs.size() >= 2) {
         values[1] = ((AbstractTaggedValue)callArgs.get(1)).getTagValue().getString((String)null);
      }
      if(callArgs.size() >= 3) {
         values[2] = Integer.valueOf(((AbstractTaggedValue)callArgs.get(2)).getTagValue().getInt(-1));
      }
      if(callArgs.size() >= 4) {
         values[3] = Integer.valueOf(((AbstractTaggedValue)callArgs.get(3)).getTagValue().getInt(-1));
      }
      return new int[]{resolveTypeCode(values), getPrecision(values), getScale(values)};
   }

   /**
    * Maps a normalized type name and its synonyms onto a Java type name, then onto a code via
    * JavaTypeMapper. Prefix matches accept forms such as "integer" or "datetime2".
    */
   public static int resolveTypeCode(Object[] values) throws Exception{
      String typeName = StringUtil2.normalize((String)values[1]);
      String javaType;
      if(!typeName.equals("varchar") && !typeName.equals("string") && !typeName.equals("nvarchar") && !typeName.equals("nchar") && !typeName.equals("char")) {
         if(typeName.equals("tinyint")) {
            javaType = "tinyint";
         } else if(!typeName.startsWith("short") && !typeName.equals("smallint")) {
            if(typeName.startsWith("int")) {
               javaType = "int";
            } else if(typeName.equals("long") || typeName.equals("bigint")) {
               javaType = "long";
            } else if(typeName.equals("real")) {
               javaType = "float";
            } else if(!typeName.equals("double") && !typeName.equals("float")) {
               if(!typeName.equals("decimal") && !typeName.equals("numeric") && !typeName.equals("number")) {
                  if(!typeName.equals("bool") && !typeName.equals("boolean")) {
                     // The datetime test must run before the date prefix test, because "datetime"
                     // also starts with "date".
                     if(!typeName.startsWith("datetime") && !typeName.equals("timestamp")) {
                        if(typeName.startsWith("date")) {
                           javaType = "date";
                        } else if(typeName.equals("time")) {
                           javaType = "time";
                        } else {
                           if(!typeName.equals("guid") && !typeName.equals("uuid")) {
                              // Binary names get their own not-supported message; every other
                              // unmatched name is reported as unknown.
                              if(typeName.equals("binary") || typeName.equals("varbinary") || typeName.equals("longvarbinary")) {
                                 throw Messages3.newError("sql:function", "{0} is not supported as a target type for CAST.", new Object[]{typeName});
                              }

                              throw Messages3.newError("sql:function", "Unknown datatype: {0}.", new Object[]{typeName});
                           }

                           javaType = "uuid";
                        }
                     } else {
                        javaType = "datetime";
                     }
                  } else {
                     javaType = "boolean";
                  }
               } else {
                  javaType = "decimal";
               }
            } else {
               javaType = "double";
            }
         } else {
            javaType = "short";
         }
      } else {
         javaType = "string";
      }
      return JavaTypeMapper.toTypeCode(javaType);
   }

   /**
    * Returns the third argument as an int, or -1 when there are fewer than three. A conversion
    * failure is rethrown as a plain Exception carrying only the original message.
    */
   public static int getPrecision(Object[] values) throws Exception {
      try {
        return values.length < 3?-1: registry.toInt(values[2], -1);
      } catch (Exception e) {
         throw new Exception(ErrorCodeException.messageOf(e));
      }
   }

   /**
    * Same as getPrecision, but for the fourth argument, the scale.
    */
   public static int getScale(Object[] values) throws Exception {
      try {
        return values.length < 4?-1: registry.toInt(values[3], -1);
      } catch (Exception e) {
         throw new Exception(ErrorCodeException.messageOf(e));
      }
   }
}
