/*
 * Splits a string on a delimiter, ':' by default, and ignores delimiters between double quotes;
 * the quotes stay in the tokens. reset must be called before nextToken.
 */
package WelveVex;

// Splits strings delimited by a character such as a colon; delimiters inside double quotes are ignored
class DelimitedTokenizer {

	private char delimiter = ':';
	private String text;
	private int start = 0;
	private int length = 0;

	public DelimitedTokenizer() {
	}

	public void reset(String s) {
		start = 0;
		length = 0;
		text = s;
	}

	public void setDelimiter(char c) {
		delimiter = c;
	}

	public boolean hasMore() {
		if(StringUtils2.isNullOrEmpty(text)) {
			return false;
		}

		return (start + length) < text.length();
	}

	/**
	 * Example: a::"b:c" yields a, then an empty string, then "b:c". A trailing delimiter uses up
	 * the input, so hasMore turns false and no empty last token follows.
	 */
	public String nextToken() {
		String token = "";
		boolean inStr = false;
		char ch;

		start += length;
		length = 0;

		while ((start + length) < text.length()) {
			ch = text.charAt(start + length);
			if (ch == '"') {
				inStr = !inStr;
			}

			if ((ch == delimiter) && !inStr) {
				if (length > 0) {
					token = text.substring(start, start + length);
				}

				length += 1;
				return token;
			}
			length += 1;
		}

		if (length > 0) {
			token = text.substring(start, start + length);
		}

		return token;
	}

	public String remainder() {
		if ((start + length) < text.length()) {
			return text.substring(start + length);
		}
		return "";
	}

}
