/*
 * Holds the error and validation messages used elsewhere as constants, where each English text is
 * both the message code and the default wording, and maps those codes to Japanese or other
 * replacement text. The shared INSTANCE is handed to MessageFormatter as the StringResolver, so
 * `format` and `newError` both route their code through `resolve`. `resolve` uses the translation
 * table only for the bundle name equal to MessageFormatter.JAPANESE_LOCALE. For any other bundle
 * name it returns the code unchanged. The table is filled once in the constructor and only read
 * after that.
 */
package WelveVex;

import java.util.Hashtable;

public class ErrorFactory4 implements StringResolver {
 /**
  * Each constant's text is the key into `translations` as well as the English message, so changing
  * a constant's wording also changes its lookup key; the constructor picks the new key up
  * automatically because it puts entries by constant name.
  */
 public static final String PARAMETERS_NULL = "The parameters can't be null.";
 /**
  * Placeholders such as {0} and {1} are kept in the same positions in the matching translations,
  * so one set of arguments fits whichever text `resolve` returns.
  */
 public static final String PARAMETER_COUNT_RANGE = "You must set {0} to {1} parameters.";
 public static final String CONVERT_UNSUPPORTED = "It doesn't support to convert the '{0}' to '{1}'.";
 public static final String INVALID_VALUE = "The parameter is not a valid value.";
 public static final String ONE_PARAMETER_REQUIRED = "You must set one parameter.";
 public static final String TWO_PARAMETERS_REQUIRED = "Two parameters are required.";
 public static final String THREE_PARAMETERS_REQUIRED = "You must set three parameters.";
 public static final String FOUR_PARAMETERS_REQUIRED = "You must set four parameters.";
 public static final String FIVE_PARAMETERS_REQUIRED = "You must set five parameters.";
 public static final String SEVEN_PARAMETERS_REQUIRED = "You must set seven parameters.";
 public static final String EIGHT_PARAMETERS_REQUIRED = "Eight parameters are required.";
 public static final String AT_LEAST_ONE_PARAMETER = "At least one parameter is required.";
 public static final String AT_LEAST_TWO_PARAMETERS = "You must set at least two parameters.";
 public static final String AT_MOST_THREE_PARAMETERS = "You can set at most three parameters.";
 public static final String NUMBER_TO_CONVERT_REQUIRED = "You must provide a number to convert.";
 public static final String LENGTH_POSITIVE_REQUIRED = "You must specify a positive number for the length.";
 public static final String DECIMAL_POSITIVE_REQUIRED = "You must provide a positive number for the decimal parameter.";
 public static final String TWO_PARAMETERS_SET = "You must set two parameters.";
 public static final String START_POSITION_INTEGER_REQUIRED = "You must specify an integer for the start position.";
 public static final String LENGTH_INTEGER_REQUIRED = "You must specify an integer for the length.";
 public static final String REPEAT_COUNT_POSITIVE_REQUIRED = "You must provide a positive number for the repeat count.";
 public static final String COUNT_POSITIVE_REQUIRED = "The count value requires a positive number.";
 public static final String CHARACTERS_COUNT_POSITIVE_REQUIRED = "You must provide a positive number for the characters to count.";
 /**
  * No translation is registered for this code, so the Japanese lookup returns no value and the
  * English text is used.
  */
 public static final String INDEX_POSITIVE_REQUIRED = "You must provide a positive number for {0} index.";
 public static final String NO_PARAMETERS_ACCEPTED = "No parameters are accepted.";
 public static final String YEAR_INVALID = "Year is not a valid value.";
 public static final String MONTH_INVALID = "Month is not a valid value.";
 public static final String DAY_INVALID = "Day is not a valid value.";
 public static final String DATE_PART_NULL = "The date part cannot be null.";
 public static final String INVALID_DATETIME_STRING = "Invalid date-time string.";
 public static final String TZOFFSET_UNSUPPORTED = "TZoffset is not yet supported.";
 public static final String INVALID_DATEPART_STRING = "Invalid date-part string.";
 public static final String DATEFIRST_RANGE = "The datefirst parameter must be an integer from 1 to 7.";
 public static final String HOUR_INVALID = "Hour is not a valid value.";
 public static final String MINUTE_INVALID = "Minutes is not a valid value.";
 public static final String SECOND_INVALID = "Seconds is not a valid value.";
 public static final String FRACTION_INVALID = "Fraction is not valid.";
 public static final String PRECISION_INVALID = "Precision parameter is not valid.";
 public static final String MILLISECOND_INVALID = "Milliseconds are not a valid value.";
 public static final String START_DATE_INVALID = "The value for start_date is not a valid date.";
 public static final String MONTH_TO_ADD_NOT_INTEGER = "The value for month_to_add must be an integer.";
 public static final String HOUR_RANGE_INVALID = "Value of hour does not fall into the valid range.";
 public static final String MINUTE_RANGE_INVALID = "Value of minute does not fall into the valid range.";
 public static final String SECOND_RANGE_INVALID = "Value of seconds does not fall into the valid range.";
 public static final String PRECISION_RANGE_INVALID = "Value of precision does not fall into the valid range.";
 public static final String DATETIME_INVALID_PROVIDED = "The value is not a valid datetime. Provided [{0}].";
 public static final String YEAR_UNSUPPORTED = "Year is not yet supported.";
 public static final String QUARTER_UNSUPPORTED = "Quarter is not yet supported.";
 public static final String MONTH_UNSUPPORTED = "Month is not yet supported.";
 public static final String DAYOFYEAR_UNSUPPORTED = "Dayofyear is not yet supported.";
 public static final String WEEK_UNSUPPORTED = "Week is not yet supported.";
 public static final String WEEKDAY_UNSUPPORTED = "Weekday is not yet supported.";
 public static final String MICROSECOND_UNSUPPORTED = "Microsecond is not yet supported.";
 public static final String NANOSECOND_UNSUPPORTED = "Nanosecond is not yet supported.";
 public static final String FUNCTION_FIRST_PARAMETER_QUOTED = "The first parameter of function [{0}] is invalid, please make sure the first parameter is quoted.";
 public static final String INVALID_DATE_PART_STRING = "Invalid date part string [{0}],";
 public static final String WRONG_INTERVAL = "Wrong interval specified.";
 public static final String INVALID_EXPRESSION_SYNTAX = "Invalid expression syntax {0}.";
 public static final String VALUE_NOT_NUMERIC = "The value {0} is not a numeric.";
 public static final String INVALID_PATH = "Invalid path :{0}, {1}.";
 public static final String XPATH_ERROR = "{0}  For xpath = {1}.";
 public static final String STRING_TO_DATE_FAILED = "Convert String to Date fail.";
 public static final String NEGATE_INVALID_DATATYPE = "Invalid dataTypes for Function NEGATE.";
 public static final String DATE_FORMAT_UNSUPPORTED = "The format '{0}' in DATE_FORMAT function is not yet supported.";
 public static final String PARAMETER_NOT_NUMERIC = "The parameter is not a numeric.";
 public static final String URI_INVALID = "The URI is invalid '{0}'.";
 public static final String CAST_LONG_FAILED = "The value '{0}' can't be cast to LONG.";
 public static final String CAST_INTEGER_FAILED = "The value '{0}' can't be cast to INTEGER.";
 public static final String CAST_SHORT_FAILED = "The value '{0}' can't be cast to SHORT";
 public static final String AGGREGATE_PARAMETERS_WRONG = "Wrong list of parameters in the aggregate function {0}";
 public static final String TO_DAYS_DATE_TOO_EARLY = "The parameter '{0}' shouldn't be earlier than 1582-10-15, since for date earlier than 1582-10-15, the TO_DAYS function is not reliable.";
 public static final String FROM_DAYS_DATE_TOO_EARLY = "The date should not be earlier than 1582-10-15, since the FROM_DAYS function is not reliable for date earlier than 1582-10-15.";
 public static final String ROW_NUMBER_PARAMETER_INVALID = "The parameter is not valid for function ROW_NUMBER.";
 public static final String HASHBYTES_PARAMETER_INVALID = "The parameter is not valid for function HASHBYTES. Only string or binary inputs are accepted.";
 public static final String MASK_CHARACTER_INVALID = "The value for mask_character must be a single character";
 public static final String TRIM_PARAMETER_INVALID = "The first parameter of function TRIM is invalid. The possible values are 'LEADING', 'TRAILING' or 'BOTH'.";
 public static final String PARAMETER_UNSUPPORTED = "The parameter '{0}' is not supported!";
 /**
  * Shared resolver passed by `format` and `newError`; it is public, static and not final, so
  * reassigning it changes the texts that every later call resolves.
  */
 public static ErrorFactory4 INSTANCE = new ErrorFactory4();
 /**
  * Keyed by the English constant text and holding the replacement text for the Japanese bundle;
  * Hashtable keeps single get calls synchronized and rejects null keys and values.
  */
 private Hashtable<String,String> translations = null;
 
 /**
  * Protected, so only subclasses and same-package code create further instances; each one builds
  * its own table.
  */
 protected ErrorFactory4() {
   translations = new Hashtable<String,String>();
   
   // A code mapped to itself gives the Japanese bundle the same English text as the default, so it
   // only marks the message as handled.
   translations.put(ErrorFactory4.INVALID_VALUE, ErrorFactory4.INVALID_VALUE);
   translations.put(ErrorFactory4.STRING_TO_DATE_FAILED, ErrorFactory4.STRING_TO_DATE_FAILED);
   translations.put(ErrorFactory4.XPATH_ERROR, ErrorFactory4.XPATH_ERROR);
   translations.put(ErrorFactory4.INVALID_PATH, ErrorFactory4.INVALID_PATH);
   translations.put(ErrorFactory4.INVALID_EXPRESSION_SYNTAX, ErrorFactory4.INVALID_EXPRESSION_SYNTAX);
   translations.put(ErrorFactory4.VALUE_NOT_NUMERIC, ErrorFactory4.VALUE_NOT_NUMERIC);
   translations.put(ErrorFactory4.PARAMETERS_NULL, ErrorFactory4.PARAMETERS_NULL);
   // The Japanese bundle gets a slightly different English wording here; for example, with
   // arguments 1 and 3 the placeholders appear as "1 - 3" in place of "1 to 3".
   translations.put(ErrorFactory4.PARAMETER_COUNT_RANGE, "You must set {0} - {1} parameters.");
   translations.put(ErrorFactory4.CONVERT_UNSUPPORTED, ErrorFactory4.CONVERT_UNSUPPORTED);
   // These values carry Japanese text, so under the Japanese bundle the English code is replaced
   // entirely.
   translations.put(ErrorFactory4.ONE_PARAMETER_REQUIRED, "1つのパラメータを設定する必要があります。");
   translations.put(ErrorFactory4.TWO_PARAMETERS_REQUIRED, "2つのパラメータを設定する必要があります。");
   translations.put(ErrorFactory4.THREE_PARAMETERS_REQUIRED, "3つのパラメータを設定する必要があります。");
   translations.put(ErrorFactory4.FOUR_PARAMETERS_REQUIRED, "4つのパラメータを設定する必要があります。");
   translations.put(ErrorFactory4.FIVE_PARAMETERS_REQUIRED, "5つのパラメータを設定する必要があります。");  
   translations.put(ErrorFactory4.SEVEN_PARAMETERS_REQUIRED, "7つのパラメータを設定する必要があります。");
   translations.put(ErrorFactory4.EIGHT_PARAMETERS_REQUIRED, "8つのパラメータを設定する必要があります。");
   translations.put(ErrorFactory4.AT_LEAST_ONE_PARAMETER, "少なくとも1つのパラメータを設定する必要があります。");
   translations.put(ErrorFactory4.AT_LEAST_TWO_PARAMETERS, "少なくとも2つのパラメータを設定する必要があります。");
   translations.put(ErrorFactory4.TWO_PARAMETERS_SET, "最大で2つのパラメータを設定することができます。");
   translations.put(ErrorFactory4.AT_MOST_THREE_PARAMETERS, "最大で3つのパラメータを設定することができます。");
   translations.put(ErrorFactory4.NUMBER_TO_CONVERT_REQUIRED, "変換する数値を設定する必要があります。");
   translations.put(ErrorFactory4.LENGTH_POSITIVE_REQUIRED, "長さの値に正数を設定する必要があります。");
   translations.put(ErrorFactory4.DECIMAL_POSITIVE_REQUIRED, "小数のパラメータの値に正数を設定する必要があります。");
   translations.put(ErrorFactory4.START_POSITION_INTEGER_REQUIRED, "開始位置の値に整数を指定する必要があります。");
   translations.put(ErrorFactory4.LENGTH_INTEGER_REQUIRED, "長さの値に整数を指定する必要があります。");
   translations.put(ErrorFactory4.REPEAT_COUNT_POSITIVE_REQUIRED, "繰り返して集計するために正数を設定する必要があります。");
   translations.put(ErrorFactory4.COUNT_POSITIVE_REQUIRED, "集計する値に正数を設定する必要があります。");
   translations.put(ErrorFactory4.CHARACTERS_COUNT_POSITIVE_REQUIRED, "集計する文字の値に正数を設定する必要があります。");
   translations.put(ErrorFactory4.YEAR_INVALID, "年の値が無効です。");
   translations.put(ErrorFactory4.MONTH_INVALID, "月の値が無効です。");
   translations.put(ErrorFactory4.DAY_INVALID, "日付の値が無効です。");
   translations.put(ErrorFactory4.DATE_PART_NULL, "datepartの値をnullにすることはできません。");
   translations.put(ErrorFactory4.INVALID_DATETIME_STRING, "値は有効な日時文字列ではありません！");
   translations.put(ErrorFactory4.TZOFFSET_UNSUPPORTED, "TZoffsetはまだサポートされていません。");
   translations.put(ErrorFactory4.NO_PARAMETERS_ACCEPTED, "引数はありません。");
   translations.put(ErrorFactory4.INVALID_DATEPART_STRING, "datepartの文字列が無効です！");
   translations.put(ErrorFactory4.DATEFIRST_RANGE, "datefirstパラメータの値は、1\uff5e7間の整数値である必要があります。");
   translations.put(ErrorFactory4.HOUR_INVALID, "時間の値が無効です。");
   translations.put(ErrorFactory4.SECOND_INVALID, "秒の値が無効です。");
   translations.put(ErrorFactory4.MINUTE_INVALID, "分の値が無効です。");
   translations.put(ErrorFactory4.FRACTION_INVALID, "小数部分の値が無効です。");
   translations.put(ErrorFactory4.PRECISION_INVALID, "有効桁数の値が無効です。");
   translations.put(ErrorFactory4.MILLISECOND_INVALID, "ミリ秒の値が無効です！");
   translations.put(ErrorFactory4.START_DATE_INVALID, "start_dateは有効な日付ではありません。");
   translations.put(ErrorFactory4.MONTH_TO_ADD_NOT_INTEGER, "month_to_addは整数値である必要があります。");
   // Range messages stay in English under the Japanese bundle.
   translations.put(ErrorFactory4.HOUR_RANGE_INVALID, ErrorFactory4.HOUR_RANGE_INVALID);
   translations.put(ErrorFactory4.MINUTE_RANGE_INVALID, ErrorFactory4.MINUTE_RANGE_INVALID);
   translations.put(ErrorFactory4.SECOND_RANGE_INVALID, ErrorFactory4.SECOND_RANGE_INVALID);
   translations.put(ErrorFactory4.PRECISION_RANGE_INVALID, ErrorFactory4.SECOND_RANGE_INVALID);
   translations.put(ErrorFactory4.DATETIME_INVALID_PROVIDED, "値は有効な日時文字列ではありません。[{0}]が提供されています。");
   translations.put(ErrorFactory4.YEAR_UNSUPPORTED, "年はまだサポートされていません。");
   translations.put(ErrorFactory4.QUARTER_UNSUPPORTED, "四半期はまだサポートされていません。");
   translations.put(ErrorFactory4.MONTH_UNSUPPORTED, "月はまだサポートされていません。");
   translations.put(ErrorFactory4.DAYOFYEAR_UNSUPPORTED, "年間積算日はまだサポートされていません。");
   translations.put(ErrorFactory4.WEEK_UNSUPPORTED, "週はまだサポートされていません。");
   translations.put(ErrorFactory4.WEEKDAY_UNSUPPORTED, "曜日はまだサポートされていません。");
   translations.put(ErrorFactory4.MICROSECOND_UNSUPPORTED, "マイクロ秒はまだサポートされていません。");
   translations.put(ErrorFactory4.NANOSECOND_UNSUPPORTED, "ナノ秒はまだサポートされていません。");
   translations.put(ErrorFactory4.INVALID_DATE_PART_STRING, "datepartの文字列が無効です。[{0}]。");
   translations.put(ErrorFactory4.FUNCTION_FIRST_PARAMETER_QUOTED, ErrorFactory4.FUNCTION_FIRST_PARAMETER_QUOTED);
   translations.put(ErrorFactory4.WRONG_INTERVAL, ErrorFactory4.WRONG_INTERVAL);
   translations.put(ErrorFactory4.NEGATE_INVALID_DATATYPE, ErrorFactory4.NEGATE_INVALID_DATATYPE);
   translations.put(ErrorFactory4.DATE_FORMAT_UNSUPPORTED, ErrorFactory4.DATE_FORMAT_UNSUPPORTED);
   translations.put(ErrorFactory4.PARAMETER_NOT_NUMERIC, ErrorFactory4.PARAMETER_NOT_NUMERIC);
   translations.put(ErrorFactory4.URI_INVALID, ErrorFactory4.URI_INVALID);
   translations.put(ErrorFactory4.CAST_LONG_FAILED, ErrorFactory4.CAST_LONG_FAILED);
   translations.put(ErrorFactory4.CAST_INTEGER_FAILED, ErrorFactory4.CAST_INTEGER_FAILED);
   translations.put(ErrorFactory4.CAST_SHORT_FAILED, ErrorFactory4.CAST_SHORT_FAILED);
   translations.put(ErrorFactory4.AGGREGATE_PARAMETERS_WRONG, ErrorFactory4.AGGREGATE_PARAMETERS_WRONG);
   translations.put(ErrorFactory4.TO_DAYS_DATE_TOO_EARLY, ErrorFactory4.TO_DAYS_DATE_TOO_EARLY.replace("TO_DAYS", "TODAYS"));
   translations.put(ErrorFactory4.ROW_NUMBER_PARAMETER_INVALID, ErrorFactory4.ROW_NUMBER_PARAMETER_INVALID);
   translations.put(ErrorFactory4.TRIM_PARAMETER_INVALID, ErrorFactory4.TRIM_PARAMETER_INVALID);
   translations.put(ErrorFactory4.PARAMETER_UNSUPPORTED, ErrorFactory4.PARAMETER_UNSUPPORTED);
 }
 
 @Override
 public String resolve(String bundleName, String messageCode) {
   // Starts from the code itself, so any bundle other than the Japanese one, and any code without
   // a usable entry, returns the English constant text.
   String ret = messageCode;
   // Calling `equals` on bundleName means a null bundle name throws NullPointerException; a null
   // messageCode reaching the Hashtable lookup also throws.
   if(bundleName.equals(MessageFormatter.JAPANESE_LOCALE)) {
     String value = translations.get(messageCode);
     // A replacement is used only when it is not empty, so a code with no table entry, such as
     // MASK_CHARACTER_INVALID, falls back to its English text.
     if(!StringUtils2.isEmpty(value)) {
       ret = value;
     }
   }
   return ret;
 }
 
 /**
  * Passes INSTANCE as the resolver, so the choice between English and Japanese text comes from
  * `resolve`, while MessageFormatter handles the params.
  */
 public static String format(String name,Object... params) {
   return MessageFormatter.formatMessage(INSTANCE, name, params);
 }
 
 /**
  * Same as format.
  */
 public static String localize(String name,Object... params) {
   // Pure alias: it forwards name and params unchanged, so it behaves exactly like `format`.
   return format(name, params);
 }
 
 /**
  * Builds and returns the exception rather than throwing it, so callers must write `throw
  * ErrorFactory4.newError(...)`; method is passed through to MessageFormatter.createError along
  * with the resolved message.
  */
 public static DatabaseException newError(String name,String method,Object... params) {
   return MessageFormatter.createError( INSTANCE, name, method, params);
 }
 
 /**
  * Same as newError.
  */
 public static DatabaseException createException(String name,String method,Object... params) {
   // Forwards all arguments to `newError`, so the returned DatabaseException is the same kind of
   // object and is likewise not thrown here.
   return newError(name, method, params);
 }
 
}
