package WelveVex;

/**
 * The tokenizer of LineReader, started over with reset, that can also trim the white space around
 * each token it returns.
 */
class TokenIterator extends LineReader {
	private boolean trim;

	/**
	 * Starts over on new text and delimiters.
	 */
	public void reset(String text, String delimiters) {
		setInput(text, delimiters);
	}

	public void setTrim(boolean value) {
		this.trim = value;
	}

	@Override
	public String next() {
		String token = super.next();
		return trim && token != null ? token.trim() : token;
	}
}
