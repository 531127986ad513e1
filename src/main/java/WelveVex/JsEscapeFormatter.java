package WelveVex;

/**
 * Formatter that returns the attribute value escaped for a JavaScript string literal in either
 * quote.
 */
public class JsEscapeFormatter extends AttributeFormatter2 implements ConfigResolver {
	@Override
	public String getInfo() {
		return "<rsb:info title='[rss:attr | jsescape()]' desc='Converts the attribute value to a JavaScript-escaped, single-line string.'>"
			+ "<ns prefix=String         name=http://www.vendor.example/formatters/string /><output desc='A JavaScript-escaped version of the attribute value.'/></rsb:info>";
	}

	@Override
	public String formatSingle(String data, String[] params) throws DatabaseException {
		StringBuilder sb = new StringBuilder(data.length());
		for (int i = 0; i < data.length(); i++) {
			char c = data.charAt(i);
			switch (c) {
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\t': sb.append("\\t"); break;
				default:
					// Other control characters, and the two line separators that end a JavaScript
					// line, become four-digit hex escapes.
					if (c < 0x20 || c == '\u2028' || c == '\u2029')
						sb.append(String.format("\\u%04x", (int) c));
					else
						sb.append(c);
			}
		}
		return sb.toString();
	}
}
