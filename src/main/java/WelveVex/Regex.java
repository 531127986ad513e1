package WelveVex;

import java.util.regex.Pattern;

/**
 * Regex class is a wrapper of java.util.regex.Pattern.
 */
class Regex {

	public static final int FLAG_NONE = 0;

	/** The '.' matches any character, including the line terminator. */
	public static final int FLAG_DOTALL = 1;

	/**
	 * The '^' and '$' also match just after and just before a line
	 * terminator.
	 */
	public static final int FLAG_MULTILINE = 2;

	/**
	 * Both upper case and lower case are matched.
	 */
	public static final int FLAG_CASE_INSENSITIVE = 4;

	private int flags = 0x00000000;

	private Pattern pattern = null;

	public Regex(String regex) {
		this(regex, FLAG_NONE);
	}

	/**
	 * DOTALL and MULTILINE exclude each other here: when both are set, only DOTALL is applied.
	 */
	public Regex(String regex, int flags) {
		this.flags = 0x00000000;
		if ((flags & FLAG_DOTALL) == FLAG_DOTALL) {
			this.flags |= Pattern.DOTALL;
		} else if ((flags & FLAG_MULTILINE) == FLAG_MULTILINE) {
			this.flags |= Pattern.MULTILINE;
		}

		if ((flags & FLAG_CASE_INSENSITIVE) == FLAG_CASE_INSENSITIVE) {
			this.flags |= Pattern.CASE_INSENSITIVE;
		}
		this.pattern = Pattern.compile(regex, this.flags);
	}

	public String getPattern() {
		return this.pattern.pattern();
	}

	/**
	 * Uses the compiled pattern with its stored flags, and the whole input must match.
	 */
	public boolean matches(String data) {
		return this.pattern.matcher(data).matches();
	}

	public RegexMatch matcher(String data) {
		return new RegexMatch(data, this.pattern.matcher(data));
	}

	/**
	 * Replaces the first match of reg in data with replacement; data is
	 * returned unchanged when nothing matches.
	 * NOTE: In order to do more complicated replace, user should divide the
	 * task to order steps. Each step call replaceFirst.
	 */
	public static String replaceFirst(String data, String reg, String replacement) {
		// The pattern is compiled on every call with no flags.
		Regex regex = new Regex(reg, FLAG_NONE);
		RegexMatch m = regex.matcher(data);
		String ret = data;
		if (m.isFound()) {
			ret = m.replaceCurrent(replacement) + m.textAfterMatch();
		}
		return ret;
	}

}
