package WelveVex;

/**
 * Messages of the driver's SQL and JDBC layers. The keys are the English texts, which are shown
 * as they stand with their {n} placeholders filled. The members that build errors return them
 * for the caller to throw; each error carries the code (a source or SQL state) it is given.
 */
public class Messages3 {

	private Messages3() {
	}

	/**
	 * The text of a message key.
	 */
	public static String translate(String key) {
		return key;
	}

	public static String getMessage(String key) { return translate(key); }
	public static String get(String key) { return translate(key); }
	public static String localize(String key) { return translate(key); }
	public static String message(String key) { return translate(key); }
	public static String localize(String key, Object[] args) { return format(key, args); }

	/**
	 * The text of a message key with its {n} placeholders filled from the arguments.
	 */
	public static String format(String key, Object... args) {
		return StringUtils2.format(translate(key), args);
	}

	public static String getMessage(String key, Object[] args) { return format(key, args); }
	public static String create(String key) { return translate(key); }
	public static String create(String key, Object[] args) { return format(key, args); }

	/**
	 * An error with the code and the formatted message.
	 */
	public static DatabaseException format(String code, String key, Object[] args) {
		return new DatabaseException(code, format(key, args));
	}

	public static DatabaseException create(String code, String key, Object... args) { return format(code, key, args); }
	public static DatabaseException createError(String code, String key, Object[] args) { return format(code, key, args); }
	public static DatabaseException formatError(String code, String key, Object[] args) { return format(code, key, args); }
	public static DatabaseException createException(String code, String key, Object... args) { return format(code, key, args); }
	public static DatabaseException newException(String code, String key, Object... args) { return format(code, key, args); }
	public static QueryException error(String code, String key, Object... args) { return new QueryException(code, format(key, args)); }
	public static DatabaseException newError(String code, String key, Object[] args) { return format(code, key, args); }

	public static DatabaseException error(String code, String message) {
		return new DatabaseException(code, message);
	}

	/**
	 * An error with the code, the formatted message and the error that caused it.
	 */
	public static DatabaseException create(String code, String key, Throwable cause, Object[] args) {
		return new DatabaseException(code, format(key, args), cause);
	}

	public static DatabaseException createError(String code, String key, Throwable cause, Object[] args) { return create(code, key, cause, args); }
	public static DatabaseException createException(String code, String key, Throwable cause, Object[] args) { return create(code, key, cause, args); }
	public static DatabaseException createWithCause(String code, String key, Throwable cause, Object[] args) { return create(code, key, cause, args); }
	public static DatabaseException wrap(String code, String key, Throwable cause, Object[] args) { return create(code, key, cause, args); }
	public static DatabaseException wrapError(String code, String key, Throwable cause, Object[] args) { return create(code, key, cause, args); }
}
