/*
 * Has the parser read a value from the span of the string given by start and length, then has the
 * formatter turn that value back into text; the constructor suppresses fraction padding on both
 * converters.
 */
package WelveVex;

class SubstringConverter {
	private int start = 0;
	private int length = 0;
	private ValueConverter2 formatter;
	private ValueConverter2 parser;

	public SubstringConverter(ValueConverter2 formatter, ValueConverter2 parser, int start, int length) {
		this.formatter = formatter;
		this.formatter.setSuppressFractionPadding(true);

		this.parser = parser;
		this.parser.setSuppressFractionPadding(true);

		this.start = start;
		this.length = length;
	}

	public String format(String value) throws DatabaseException {
		Object val = this.parser.convertValue(value, this.start, this.length);
		return this.formatter.formatValue(val);
	}
}
