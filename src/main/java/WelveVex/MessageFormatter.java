package WelveVex;

import java.util.Locale;

/**
 * Builds the texts and errors of the message tables (the StringResolver classes). A message key is
 * its English text; the resolver is asked for the text of the key in the bundle of the current
 * language, and the {n} placeholders of that text are then filled from the arguments.
 *
 * The bundle is JAPANESE when the default locale is Japanese (ja or ja_JP), as elsewhere in the
 * core, and DEFAULT_BUNDLE otherwise. The tables test for the bundle under several names.
 */
public class MessageFormatter {

	public static final String DEFAULT_BUNDLE = "en";

	public static final String JAPANESE = "ja";

	public static final String JAPANESE_LOCALE = JAPANESE;

	public static final String TRANSLATED_BUNDLE = JAPANESE;

	/**
	 * The bundle of the translated JSON and XML parse messages.
	 */
	public static final String CATEGORY_JSON = JAPANESE;

	private MessageFormatter() {
	}

	/**
	 * The bundle of the current language.
	 */
	public static String getBundle() {
		Locale locale = Locale.getDefault();
		return (locale.equals(Locale.JAPAN) || locale.equals(Locale.JAPANESE)) ? JAPANESE : DEFAULT_BUNDLE;
	}

	/**
	 * The text of the key in the current bundle, with its placeholders filled.
	 */
	public static String format(StringResolver resolver, String key, Object... args) {
		String text = (resolver == null || key == null) ? key : resolver.resolve(getBundle(), key);
		return format(text, args);
	}

	/**
	 * The key as its own text, with its placeholders filled.
	 */
	public static String format(String key, Object... args) {
		return (args == null || args.length == 0 || key == null) ? key : StringUtils2.format(key, args);
	}

	public static String formatMessage(StringResolver resolver, String key, Object... args) {
		return format(resolver, key, args);
	}

	/**
	 * An error with the code and the formatted text of the key.
	 */
	public static DatabaseException createError(StringResolver resolver, String code, String key, Object... args) {
		return new DatabaseException(code, format(resolver, key, args));
	}

	public static DatabaseException createException(StringResolver resolver, String code, String key, Object... args) {
		return createError(resolver, code, key, args);
	}

	public static DatabaseException formatError(StringResolver resolver, String code, String key, Object... args) {
		return createError(resolver, code, key, args);
	}

	public static DatabaseException newException(StringResolver resolver, String code, String key, Object... args) {
		return createError(resolver, code, key, args);
	}
}
