/*
 * Holds a set of English error-message templates and a table that pairs each one with a Japanese
 * version. The constructor fills that table once, keyed by the English text itself. When
 * MessageFormatter asks resolve for a message, the Japanese text is returned only for the
 * MessageFormatter.TRANSLATED_BUNDLE bundle and only when a translation is found. Otherwise the
 * English text is returned unchanged. The static format and formatError helpers pass the shared
 * INSTANCE to MessageFormatter, so callers get this lookup without holding an instance.
 */
package WelveVex;

import java.util.Hashtable;

/**
 * Acts as the MessageSource whose resolve method MessageFormatter calls back into while it builds
 * a message or an error.
 */
public class ErrorFactory implements MessageSource {

	// error messages, used as keys into the translation table

	public static final String ERR_INTEGER_REQUIRED = "You must provide an integer. Provided [{0}]."; 

	/**
	 * Each constant is both the English text shown by default and the lookup key in the
	 * translation table. Because the constructor puts entries under the constant itself, rewording
	 * a constant keeps its translation attached. A caller that passes an equal literal string
	 * still matches, but a slightly different string falls back to English.
	 */
	public static final String ERR_ONE_PARAMETER = "You must set one parameter.";
	
	public static final String ERR_TWO_PARAMETERS_REQUIRED = "Two parameters are required.";
	public static final String ERR_THREE_PARAMETERS = "You must set three parameters.";
	public static final String ERR_FIVE_PARAMETERS = "You must set five parameters.";
	public static final String ERR_SEVEN_PARAMETERS = "You must set seven parameters.";
	public static final String ERR_EIGHT_PARAMETERS = "Eight parameters are required.";
	
	/**
	 * Templates with [{0}] leave that slot for the first argument given to format or formatError.
	 * The Japanese versions keep the same [{0}] marker, so the argument lands in either language.
	 */
	public static final String ERR_POSITIVE_NUMBER_ARGUMENT = "This argument requires a positive number. Provided: [{0}].";

	public static final String ERR_AT_LEAST_ONE_PARAMETER = "At least one parameter is required.";
	public static final String ERR_AT_LEAST_TWO_PARAMETERS = "You must set at least two parameters.";
	public static final String ERR_AT_MOST_THREE_PARAMETERS = "You can set at most three parameters.";
	public static final String ERR_TWO_PARAMETERS = "You must set two parameters.";
	
	public static final String ERR_INVALID_DATETIME_VALUE = "The value is not a valid datetime. Provided [{0}].";
	public static final String ERR_INVALID_DATEPART_VALUE = "Invalid date part string [{0}]."; 
	public static final String ERR_YEAR_INVALID = "Year is not a valid value.";
	public static final String ERR_MONTH_INVALID = "Month is not a valid value.";
	public static final String ERR_DAY_INVALID = "Day is not a valid value.";

	public static final String ERR_INVALID_DATETIME_STRING = "Invalid date-time string.";
	public static final String ERR_INVALID_DATEPART_STRING = "Invalid date-part string.";
	
	public static final String ERR_PRECISION_INVALID = "Precision parameter is not valid.";
	public static final String ERR_FRACTION_INVALID = "Fraction is not valid.";
	public static final String ERR_SECONDS_INVALID = "Seconds is not a valid value.";
	public static final String ERR_MINUTES_INVALID = "Minutes is not a valid value.";
	public static final String ERR_HOUR_INVALID = "Hour is not a valid value.";
	public static final String ERR_MILLISECONDS_INVALID = "Milliseconds are not a valid value.";	
	public static final String ERR_START_DATE_INVALID = "The value for start_date is not a valid date.";
	
	public static final String ERR_YEAR_UNSUPPORTED = "Year is not yet supported.";
	public static final String ERR_QUARTER_UNSUPPORTED = "Quarter is not yet supported.";
	public static final String ERR_MONTH_UNSUPPORTED = "Month is not yet supported.";
	public static final String ERR_DAYOFYEAR_UNSUPPORTED = "Dayofyear is not yet supported.";
	public static final String ERR_WEEK_UNSUPPORTED = "Week is not yet supported.";
	public static final String ERR_WEEKDAY_UNSUPPORTED = "Weekday is not yet supported.";
	public static final String ERR_MICROSECOND_UNSUPPORTED = "Microsecond is not yet supported.";
	public static final String ERR_NANOSECOND_UNSUPPORTED = "Nanosecond is not yet supported.";
	public static final String ERR_TZOFFSET_UNSUPPORTED = "TZoffset is not yet supported.";
	public static final String ERR_DATEPART_NULL = "The date part cannot be null.";

	
	public static final String ERR_DATEFIRST_RANGE = "The datefirst parameter must be an integer from 1 to 7.";
	public static final String ERR_MONTH_TO_ADD_NOT_INTEGER = "The value for month_to_add must be an integer.";
	
	public static final String ERR_COUNT_NOT_POSITIVE = "The count value requires a positive number."; 

	public static final String ERR_CAST_FLOAT = "Unable to cast [{0}] to a float.";
	public static final String ERR_CAST_INTEGER = "Unable to cast [{0}] to an integer.";
	public static final String ERR_CAST_NUMBER = "Unable to cast [{0}] to number.";

	public static final String ERR_NO_PARAMETERS = "No parameters are accepted."; 
	
	public static final String ERR_REPEAT_COUNT_POSITIVE = "You must provide a positive number for the repeat count.";

	public static final String ERR_CHARACTERS_COUNT_POSITIVE = "You must provide a positive number for the characters to count."; 
	
	public static final String ERR_DECIMAL_POSITIVE = "You must provide a positive number for the decimal parameter."; 
	
	public static final String ERR_LENGTH_POSITIVE = "You must specify a positive number for the length.";

	public static final String ERR_CONVERT_NUMBER_REQUIRED = "You must provide a number to convert.";

	public static final String ERR_START_POSITION_INTEGER = "You must specify an integer for the start position.";

	public static final String ERR_LENGTH_INTEGER = "You must specify an integer for the length.";

	/**
	 * Created during class initialization. The String constants are compile-time constants, so
	 * they already hold their text when this constructor runs. The field is not final, so format
	 * and formatError use whatever instance it refers to when they are called.
	 */
	public static ErrorFactory INSTANCE = new ErrorFactory();
	
	/**
	 * Hashtable rejects null keys, so a translation lookup with a null message throws
	 * NullPointerException instead of falling back.
	 */
	private Hashtable<String, String> translations = null;

	/**
	 * Protected, so subclasses can construct an instance, and each construction rebuilds the whole
	 * table. Instances other than INSTANCE are only used if passed to MessageFormatter directly.
	 */
	protected ErrorFactory() {
		// The put calls below use distinct keys, so their order does not change the result.
		// Putting an existing key again would silently replace the earlier translation.
		translations = new Hashtable<String, String>();

		// Japanese translations
		translations.put(ERR_ONE_PARAMETER, "1つのパラメータを設定する必要があります。");
		translations.put(ERR_INTEGER_REQUIRED, "整数を設定する必要があります。[{0}]が提供されています。");
		translations.put(ERR_INVALID_DATEPART_VALUE, "datepartの文字列が無効です。[{0}]。");
		translations.put(ERR_AT_LEAST_ONE_PARAMETER, "少なくとも1つのパラメータを設定する必要があります。");
		translations.put(ERR_THREE_PARAMETERS, "3つのパラメータを設定する必要があります。");
		translations.put(ERR_INVALID_DATETIME_VALUE, "値は有効な日時ではありません。[{0}]が提供されています。");		
		translations.put(ERR_YEAR_UNSUPPORTED, "年はまだサポートされていません。");
		translations.put(ERR_QUARTER_UNSUPPORTED, "四半期はまだサポートされていません。");
		translations.put(ERR_MONTH_UNSUPPORTED, "月はまだサポートされていません。");
		translations.put(ERR_DAYOFYEAR_UNSUPPORTED, "年間積算日はまだサポートされていません。");
		translations.put(ERR_WEEK_UNSUPPORTED, "週はまだサポートされていません。");
		translations.put(ERR_WEEKDAY_UNSUPPORTED, "曜日はまだサポートされていません。");
		translations.put(ERR_MICROSECOND_UNSUPPORTED, "マイクロ秒はまだサポートされていません。");
		translations.put(ERR_NANOSECOND_UNSUPPORTED, "ナノ秒はまだサポートされていません。");
		translations.put(ERR_YEAR_INVALID, "年の値が無効です。");
		translations.put(ERR_MONTH_INVALID, "月の値が無効です。");
		translations.put(ERR_DAY_INVALID, "日付の値が無効です。");
		translations.put(ERR_TZOFFSET_UNSUPPORTED, "TZoffsetはまだサポートされていません。");
		translations.put(ERR_DATEPART_NULL, "datepartの値をnullにすることはできません。");
		translations.put(ERR_INVALID_DATETIME_STRING, "値は有効な日時文字列ではありません！");
		translations.put(ERR_INVALID_DATEPART_STRING, "datepartの文字列が無効です！"); 
		translations.put(ERR_AT_LEAST_TWO_PARAMETERS, "少なくとも2つのパラメータを設定する必要があります。");
		translations.put(ERR_AT_MOST_THREE_PARAMETERS, "最大で3つのパラメータを設定することができます。");
		translations.put(ERR_DATEFIRST_RANGE, "datefirstパラメータの値は、1～7間の整数値である必要があります。");
		translations.put(ERR_PRECISION_INVALID, "有効桁数の値が無効です。");
		translations.put(ERR_FRACTION_INVALID, "小数部分の値が無効です。");
		translations.put(ERR_SECONDS_INVALID, "秒の値が無効です。"); 
		translations.put(ERR_MINUTES_INVALID, "分の値が無効です。");
		translations.put(ERR_HOUR_INVALID, "時間の値が無効です。");
		translations.put(ERR_EIGHT_PARAMETERS, "8つのパラメータを設定する必要があります。");
		translations.put(ERR_MILLISECONDS_INVALID, "ミリ秒の値が無効です！");
		translations.put(ERR_SEVEN_PARAMETERS, "7つのパラメータを設定する必要があります。");
		translations.put(ERR_MONTH_TO_ADD_NOT_INTEGER, "month_to_addは整数値である必要があります。");
		translations.put("tart_date is not a valid date.", "tart_dateは有効な日付ではありません。");
		translations.put(ERR_START_DATE_INVALID, "start_dateは有効な日付ではありません。");
		translations.put(ERR_TWO_PARAMETERS, "最大で2つのパラメータを設定することができます。");
		translations.put(ERR_COUNT_NOT_POSITIVE, "集計する値に正数を設定する必要があります。");
		translations.put(ERR_CAST_FLOAT, "[{0}]を浮動小数点数にキャストできません。");
		translations.put(ERR_CAST_INTEGER, "[{0}]を整数にキャストできません。");
		translations.put(ERR_CAST_NUMBER, "[{0}]を数値にキャストできません。");
		translations.put(ERR_POSITIVE_NUMBER_ARGUMENT, "この引数に正数を設定する必要があります。[{0}]が提供されています。");
		translations.put(ERR_REPEAT_COUNT_POSITIVE, "繰り返して集計するために正数を設定する必要があります。");
		translations.put(ERR_CHARACTERS_COUNT_POSITIVE, "集計する文字の値に正数を設定する必要があります。");   
		translations.put(ERR_FIVE_PARAMETERS, "5つのパラメータを設定する必要があります。");
		translations.put(ERR_DECIMAL_POSITIVE, "小数のパラメータの値に正数を設定する必要があります。");
		translations.put(ERR_CONVERT_NUMBER_REQUIRED, "変換する数値を設定する必要があります。"); 
		translations.put(ERR_START_POSITION_INTEGER, "開始位置の値に整数を指定する必要があります。");
		translations.put(ERR_LENGTH_INTEGER, "長さの値に整数を指定する必要があります。");
		translations.put(ERR_LENGTH_POSITIVE, "長さの値に正数を指定する必要があります。");
		translations.put(ERR_NO_PARAMETERS, "引数はありません。");
		translations.put(ERR_TWO_PARAMETERS_REQUIRED, "2つのパラメータを設定する必要があります。");
	}
	
	@Override
	public String resolve(String bundleName, String message) {

		// Starting from the caller's text means any untranslated key, and any other bundle, comes
		// back exactly as given.
		String resolvedMessage = message;
		// only a single bundleName has translations
		if (bundleName.equals(MessageFormatter.TRANSLATED_BUNDLE)) {
			// Returns null when the message has no entry, such as a caller-built string that
			// matches no constant.
			String trans = translations.get(message);
			// Replaces the English text only when the lookup produced a usable value. A missing
			// entry therefore keeps the English template rather than returning null.
			if (!StringUtils2.isNullOrEmpty(trans)) {
				resolvedMessage = trans;
			}
		}
		return resolvedMessage;
	}

	/**
	 * Resolves the template through INSTANCE and fills in the arguments, returning plain text for
	 * callers that only need a message string.
	 */
	public static String format(String message, Object... arguments) {		
		return MessageFormatter.format(INSTANCE, message, arguments);
	}
	
	/**
	 * Builds a DatabaseException carrying the condition code and the resolved, filled-in message,
	 * then returns it without throwing. Callers must write throw ErrorFactory.formatError(...)
	 * themselves.
	 */
	public static DatabaseException formatError(String condition, String message, Object... arguments) {
		return MessageFormatter.createError(INSTANCE, condition,  message, arguments);
	}

}
