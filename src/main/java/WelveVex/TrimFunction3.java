/*
 * Evaluates SQL-style TRIM with one to three arguments. A single argument is the target, trimmed
 * of spaces at both ends. Otherwise the first argument picks the side; a middle argument, when
 * present, is a set of characters; the last argument is the target. Each character of the set is
 * removed individually, not as a substring. A null or empty target yields "".
 */
package WelveVex;

/**
 * The TRIM function class.
 */
public class TrimFunction3 extends BaseFunction {
	
	/**
	 * Side codes compared in invoke.
	 */
	private static int LEADING = 0;
	private static int TRAILING = 1;
	private static int BOTH = 2;
	
	/**
	 * Creates a new instance.
	 */
	public TrimFunction3() {
		super("TRIM", 12, 1, 3);
	}

	/**
	 * Evaluates TRIM.
	 */
	@Override
	public Object invoke(final FunctionCallContext parent, final Object[] args) throws Exception {
		checkArgumentCount(args);
		// Starts as BOTH, but every path past the single-argument case sets it from the keyword.
		int kind = BOTH;
		
		String whereStr = null;
		// Default set is one space; only the three-argument form replaces it.
		String trimValue = " ";
		// A single argument is the target string, trimmed of spaces at both ends.
		if (args.length == 1) {
			String only = BaseObject.asString(args[0], (String) null);
			return StringUtils2.isEmpty(only) ? "" : trimLeftAndRight(trimValue, only);
		}
		// Otherwise the first argument must be LEADING, TRAILING or BOTH. The comparison is exact, so
		// lowercase is rejected.
		String start = BaseObject.asString(args[0], (String) null);

		if (StringUtils2.isEqual("LEADING", start)) {
			kind = LEADING;
		} else if (StringUtils2.isEqual("TRAILING", start)) {
			kind = TRAILING;
		} else if (StringUtils2.isEqual("BOTH", start)) {
			kind = BOTH;
		} else {
			throw ErrorFactory4.newError("Function", ErrorFactory4.format(
					"The first parameter of function TRIM is invalid."
					+ " The possible values are 'LEADING'"
					+ ", 'TRAILING' or 'BOTH'."), new Object[]{});
		}

		// With two arguments the second is the target. With three, the second is the character set
		// and the third is the target. For example, TRIM('LEADING','xy','yxabcx') gives 'abcx'.
		if (args.length == 2) {
			whereStr = BaseObject.asString(args[1], (String) null);
		} else if (args.length == 3) {
			trimValue = BaseObject.asString(args[1], (String) null);
			whereStr = BaseObject.asString(args[2], (String) null);
		}
		
		// Checked after the keyword, so a bad keyword still throws even when the target is empty.
		if (StringUtils2.isEmpty(whereStr)) {
			return "";
		}
		
		if (kind == LEADING) {
			// A null set, from a null middle argument, falls back to a space.
			return trimValue == null ? trimLeft(" ",
					whereStr) : trimLeft(trimValue, whereStr);
		} else if (kind == TRAILING) {
			return trimValue == null ? trimRight(" ",
					whereStr) : trimRight(trimValue, whereStr);
		} else {
			return trimValue == null ? trimLeftAndRight(" ",
					whereStr) : trimLeftAndRight(trimValue, whereStr);
		}
	}
	
	//  Trim Left and Right 
	private static String trimLeftAndRight(final String trimValue, final String whereStr) {
		// An empty set removes nothing. Example with set "ab" on "babXa": the front scan skips b,
		// a, b and reaches offset 3; the back scan drops 'a' down to 4; the result is "X".
		char[] trimSet = trimValue.toCharArray();
		int startOffset = 0;
		int endOffset = whereStr.length();
		// Each pass sets done only if it removed a character, so the scan stops at the first
		// character not in the set.
		boolean done = true;
		
		while ((startOffset < endOffset) && done) {
			done = false;
			for (int i = 0; i < trimSet.length; i++) {
				if (whereStr.charAt(startOffset) == trimSet[i]) {
					done = true;
					startOffset++;
					break;
				}
			}
		}
		
		done = true;
		// Bounded by startOffset, so an input made wholly of set characters, such as "aaa", ends
		// with both offsets at 3 and returns "".
		while ((endOffset > startOffset) && done) {
			done = false;
			for (int i = 0; i < trimSet.length; i++) {
				if (whereStr.charAt(endOffset - 1) == trimSet[i]) {
					done = true;
					endOffset--;
					break;
				}
			}
			if (!done) break;
		}
		// Returns the same string object when nothing was removed.
		return (startOffset > 0) || (endOffset < whereStr.length())
			? whereStr.substring(startOffset, endOffset)
			: whereStr;
	}

	// Trim Left (Start)
	private static String trimLeft(final String trimValue, final String whereStr) {
		char[] trimSet = trimValue.toCharArray();
		int startOffset = 0;
		int endOffset = whereStr.length();
		boolean done = true;
		
		while ((startOffset < endOffset) && done) {
			done = false;
			for (int i = 0; i < trimSet.length; i++) {
				if (whereStr.charAt(startOffset) == trimSet[i]) {
					done = true;
					startOffset++;
					break;
				}
			}
		}
		return (startOffset > 0) ? whereStr.substring(startOffset, endOffset) : whereStr;
	}
	
	// Trim Right (End)
	private static String trimRight(final String trimValue, final String whereStr) {
		char[] trimSet = trimValue.toCharArray();
		int startOffset = 0;
		int endOffset = whereStr.length();
		boolean done = true;
		
		// Only the end moves; startOffset stays 0, so the loop can empty the string.
		while ((endOffset > startOffset) && done) {
			done = false;
			for (int i = 0; i < trimSet.length; i++) {
				if (whereStr.charAt(endOffset - 1) == trimSet[i]) {
					done = true;
					endOffset--;
					break;
				}
			}
		}
		return (endOffset < whereStr.length()) ? whereStr.substring(startOffset, endOffset) : whereStr;
	}
}
