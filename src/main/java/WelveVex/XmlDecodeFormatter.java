package WelveVex;

public class XmlDecodeFormatter extends AttributeFormatter2 implements ConfigResolver {
	/** The entity names XML defines, each followed by its character. */
	private static final String[] XML_ENTITIES = { "lt", "<", "gt", ">", "amp", "&", "quot", "\"", "apos", "'" };

	@Override
	public String getInfo() {
		return "<rsb:info title='[rss:attr | xmldecode()]' desc='Converts the XML encoded attribute value to a decoded string.'>"
			+ "<ns prefix=String         name=http://www.vendor.example/formatters/string /><output desc='The result of XML decoding.'/></rsb:info>";
	}

	@Override
	public String formatSingle(String text, String[] args) throws DatabaseException {
		return decode(text, false);
	}

	/**
	 * Replaces the named entities of XML (with html, also &amp;nbsp;) and the numeric references
	 * (&amp;#65; and &amp;#x41;) by their characters. An '&amp;' that starts no known entity is kept.
	 */
	static String decode(String text, boolean html) {
		if (StringUtil2.isNullOrEmpty(text))
			return "";
		StringBuilder sb = new StringBuilder(text.length());
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			int end = c == '&' ? text.indexOf(';', i) : -1;
			String decoded = end > i ? entity(text.substring(i + 1, end), html) : null;
			if (decoded == null) {
				sb.append(c);
				i++;
			} else {
				sb.append(decoded);
				i = end + 1;
			}
		}
		return sb.toString();
	}

	private static String entity(String name, boolean html) {
		if (name.startsWith("#")) {
			try {
				boolean hex = name.startsWith("#x") || name.startsWith("#X");
				return new String(Character.toChars(Integer.parseInt(name.substring(hex ? 2 : 1), hex ? 16 : 10)));
			} catch (IllegalArgumentException e) {
				// Not a number, or no valid code point: the text stays as it is.
				return null;
			}
		}
		for (int i = 0; i < XML_ENTITIES.length; i += 2) {
			if (XML_ENTITIES[i].equals(name))
				return XML_ENTITIES[i + 1];
		}
		return html && name.equals("nbsp") ? "\u00a0" : null;
	}
}
