package WelveVex;

/**
 * Splits text into tokens at any of a set of delimiter characters, like StringTokenizer. By
 * default empty tokens (between two adjacent delimiters, or at either end) are skipped; with
 * setSkipEmpty(false) they are returned too, so "a,,b" gives "a", "" and "b".
 */
public class LineReader {
	private String text = "";
	private String delimiters = "";
	private boolean returnDelimiters;
	private boolean skipEmpty = true;
	private int position;
	private String pending;

	public LineReader() {
	}

	public LineReader(String text, String delimiters) {
		this(text, delimiters, false);
	}

	/**
	 * @param returnDelimiters whether each delimiter character is also returned, as a token of its
	 * own.
	 */
	public LineReader(String text, String delimiters, boolean returnDelimiters) {
		this.returnDelimiters = returnDelimiters;
		setInput(text, delimiters);
	}

	/**
	 * Starts over on new text and delimiters.
	 */
	public void setInput(String text, String delimiters) {
		this.text = text == null ? "" : text;
		this.delimiters = delimiters == null ? "" : delimiters;
		this.position = 0;
		this.pending = null;
	}

	public void setText(String text, String delimiters) {
		setInput(text, delimiters);
	}

	public void tokenize(String text, String delimiters) {
		setInput(text, delimiters);
	}

	public void setSkipEmpty(boolean value) {
		this.skipEmpty = value;
		this.pending = null;
	}

	public void setIgnoreEmpty(boolean value) {
		setSkipEmpty(value);
	}

	/**
	 * Reads the next token from position into pending, or leaves pending null at the end.
	 */
	private void advance() {
		while (pending == null && position <= text.length()) {
			if (position == text.length()) {
				// The end of the text closes a last token, which is empty when the text is empty
				// or ends with a delimiter.
				position++;
				if (!skipEmpty && (text.length() == 0 || delimiters.indexOf(text.charAt(text.length() - 1)) >= 0)) {
					pending = "";
				}
				return;
			}
			char c = text.charAt(position);
			if (delimiters.indexOf(c) >= 0) {
				position++;
				if (returnDelimiters) {
					pending = String.valueOf(c);
				} else if (!skipEmpty && (position == 1 || delimiters.indexOf(text.charAt(position - 2)) >= 0)) {
					pending = "";
				}
				continue;
			}
			int end = position;
			while (end < text.length() && delimiters.indexOf(text.charAt(end)) < 0) {
				end++;
			}
			pending = text.substring(position, end);
			position = end;
			if (position == text.length()) {
				position = text.length() + 1;
			}
		}
	}

	public boolean hasMoreTokens() {
		advance();
		return pending != null;
	}

	public boolean hasNext() {
		return hasMoreTokens();
	}

	/**
	 * The next token, or null when there is none.
	 */
	public String nextToken() {
		advance();
		String token = pending;
		pending = null;
		return token;
	}

	public String next() {
		return nextToken();
	}
}
