package WelveVex;

/**
 * The text helpers under the name the date and row readers call them by: all of StringUtil2's,
 * and the number check and JSON string they use.
 */
public class StringHelper extends StringUtil2 {

	protected StringHelper() {
	}

	/**
	 * Whether the text is a whole number; with decimals a sign and one decimal point are allowed.
	 */
	public static boolean isNumeric(String s, boolean decimals) {
		if (isBlank(s)) return false;
		String t = s.trim();
		int start = decimals && (t.charAt(0) == '-' || t.charAt(0) == '+') ? 1 : 0;
		boolean point = false;
		boolean digit = false;
		for (int i = start; i < t.length(); i++) {
			char c = t.charAt(i);
			if (c >= '0' && c <= '9') {
				digit = true;
			} else if (c == '.' && decimals && !point) {
				point = true;
			} else {
				return false;
			}
		}
		return digit;
	}

	public static String toJsonString(String s) { return quoteString(s); }
}
