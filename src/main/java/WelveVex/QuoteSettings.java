/*
 * Holds a quote character with its case-sensitivity and escape flags, set only by the constructor
 * and read through getters.
 */
package WelveVex;

class QuoteSettings {

	private char quoteChar;
	private boolean allowEscape;
	private boolean caseSensitive;
	
	/**
	 * Arguments arrive as quote, caseSensitive, allowEscape; swapping the two booleans still
	 * compiles.
	 */
	public QuoteSettings(char quoteChar, boolean caseSensitive, boolean allowEscape) {
		this.quoteChar = quoteChar;
		this.allowEscape = allowEscape;
		this.caseSensitive = caseSensitive;
	}
	
	public char getQuoteChar() {
		return quoteChar;
	}
		
	public boolean getAllowEscape() {
		return allowEscape;
	}
	
	public boolean getCaseSensitive() {
		return caseSensitive;
	}
	
}
