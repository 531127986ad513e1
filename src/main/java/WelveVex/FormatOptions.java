/*
 * Holds output formatting settings as plain fields with unchecked getters and setters: end-of-line
 * text (empty), indent (0), line spacing (1), indent and quote characters (0 and '\0'), and start
 * and end offsets (both -1).
 */
package WelveVex;

class FormatOptions extends AbstractOptions {

	private String eol = "";
	private int indent = 0;
	private int lineSpacing = 1;

	/**
	 * Kept as an int: setIndentChar widens the char and getIndentChar returns its code, e.g. ' '
	 * reads back as 32.
	 */
	private int indentChar;
	private char quoteChar;

	private int startOffset = -1;
	private int endOffset = -1;

	public FormatOptions() {
		this.indentChar = 0;
		this.quoteChar = '\0';
		
	}

	public int getIndentChar() {
		return indentChar;
	}

	public void setIndentChar(char indentChar) {
		this.indentChar = indentChar;
	}

	public char getQuoteChar() {
		return quoteChar;
	}

	public void setQuoteChar(char quoteChar) {
		this.quoteChar = quoteChar;
	}

	public String getEol() {
		return eol;
	}

	public void setEol(String eol) {
		this.eol = eol;
	}

	public int getIndent() {
		return indent;
	}

	public void setIndent(int indent) {
		this.indent = indent;
	}

	public int getStartOffset() {
		return startOffset;
	}

	public void setStartOffset(int startOffset) {
		this.startOffset = startOffset;
	}

	public int getEndOffset() {
		return endOffset;
	}

	public void setEndOffset(int endOffset) {
		this.endOffset = endOffset;
	}

	public int getLineSpacing() {
		return lineSpacing;
	}

	public void setLineSpacing(int lineSpacing) {
		this.lineSpacing = lineSpacing;
	}
}
