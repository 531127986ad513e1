/*
 * escape puts a backslash in front of each CR or LF, and unescape removes that backslash. Both
 * return the input object itself when it is null, empty or contains no match. The builder is
 * allocated only on the first match and sized at twice the input length.
 */
package WelveVex;

class StringEscaper {

	public static String escape(String value) {
		if (value == null || value.length() == 0)
			return value;
		int lastIndex = 0;
		LineEndingScanner regex = new LineEndingScanner(value, LineEndingScanner.CR_LF_CHARS);
		int index = -1;
		StringBuilder stringBuilder = null;
		while ((index = regex.indexOfEnding(lastIndex, false)) > -1) {
			if (stringBuilder == null)
				stringBuilder = new StringBuilder(value.length() * 2);
			stringBuilder.append(value, lastIndex, index);
			// The matched line-ending character follows the backslash, and lastIndex moves one
			// character past it so the scan resumes after it.
			stringBuilder.append('\\').append(regex.getMatched());
			lastIndex = index + 1;
		}
		if (stringBuilder != null) {
			stringBuilder.append(value, lastIndex, value.length());
			return stringBuilder.toString();
		}
		return value;
	}

	public static String unescape(String value) {
		if (value == null || value.length() == 0)
			return value;
		int lastIndex = 0;
		LineEndingScanner regex = new LineEndingScanner(value, LineEndingScanner.LF_CR_CHARS);
		int index = -1;
		StringBuilder stringBuilder = null;
		// Here the scan advances two characters from each reported index, where escape advances
		// one, because an escaped ending takes two characters. Only getMatched() is kept, which
		// drops the backslash that escape added.
		while ((index = regex.indexOfEnding(lastIndex, true)) > -1) {
			if (stringBuilder == null)
				stringBuilder = new StringBuilder(value.length() * 2);
			stringBuilder.append(value, lastIndex, index);
			stringBuilder.append(regex.getMatched());
			lastIndex = index + 2;
		}
		if (stringBuilder != null) {
			stringBuilder.append(value, lastIndex, value.length());
			return stringBuilder.toString();
		}
		return value;
	}
}
