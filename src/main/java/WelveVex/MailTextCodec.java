package WelveVex;

import java.io.UnsupportedEncodingException;

/**
 * The text codec of a mail client: it turns the bytes of a message into text in the message's
 * character set. The set comes from the client's setting (setCharset) or, while a message is
 * read, from the charset parameter of its Content-Type header (applyContentType). Encoded words
 * of RFC 2047 in header values are decoded with decodeWords. Without a known set the bytes are
 * read as ISO-8859-1.
 */
public class MailTextCodec
{
	private String charset = "";
	private String configuredCharset = "";
	// a set that applies over both the configured one and the message's (setCharsetOverride)
	private String overrideCharset = "";
	private final HeaderHandler headerCodec = new HeaderHandler(false);

	/**
	 * Forgets the set taken from the last message; the configured set applies again.
	 */
	public void reset()
	{
		charset = configuredCharset;
	}

	/**
	 * The configured character set; empty or null means none.
	 */
	public void setCharset(String name)
	{
		configuredCharset = name == null ? "" : name.trim();
		charset = configuredCharset;
	}

	/**
	 * The character set in use; empty when none is known.
	 */
	public String getCharset()
	{
		return overrideCharset.length() > 0 ? overrideCharset : charset;
	}

	/**
	 * A character set that applies over the configured one and the one of the message (as an
	 * encoding mode of the client asks); empty or null removes it.
	 */
	public void setCharsetOverride(String name)
	{
		overrideCharset = name == null ? "" : name.trim();
	}

	/**
	 * Takes the charset parameter of a Content-Type value, when it has one that Java knows.
	 */
	public void applyContentType(String contentType)
	{
		if (contentType == null)
			return;
		String lower = contentType.toLowerCase();
		int pos = lower.indexOf("charset=");
		if (pos < 0)
			return;
		String value = contentType.substring(pos + 8).trim();
		int end = value.indexOf(';');
		if (end >= 0)
			value = value.substring(0, end).trim();
		if (value.length() > 1 && value.startsWith("\"") )
		{
			int close = value.indexOf('"', 1);
			value = close > 0 ? value.substring(1, close) : value.substring(1);
		}
		if (value.length() > 0 && isKnown(value))
			charset = value;
	}

	/**
	 * Decodes the RFC 2047 encoded words of a header value.
	 */
	public String decodeWords(String value)
	{
		return headerCodec.decodeHeaderValue(value);
	}

	/**
	 * The bytes as text in the character set in use.
	 */
	public String decode(byte[] data)
	{
		if (data == null)
			return "";
		return decode(data, 0, data.length);
	}

	/**
	 * The given range of the bytes as text in the character set in use.
	 */
	public String decode(byte[] data, int offset, int length)
	{
		if (data == null || length <= 0)
			return "";
		String set = getCharset();
		if (set.length() > 0)
		{
			try
			{
				return new String(data, offset, length, set);
			}
			catch (UnsupportedEncodingException ex)
			{
				// an unknown set: the bytes are read as ISO-8859-1 below
			}
		}
		return StringUtil.bytesToLatin1String(java.util.Arrays.copyOfRange(data, offset, offset + length));
	}

	/**
	 * The text as bytes in the character set in use; ISO-8859-1 without a known set.
	 */
	public byte[] encode(String text)
	{
		if (text == null)
			return new byte[0];
		String set = getCharset();
		if (set.length() > 0)
		{
			try
			{
				return text.getBytes(set);
			}
			catch (UnsupportedEncodingException ex)
			{
				// an unknown set: the text is written as ISO-8859-1 below
			}
		}
		return StringUtil.stringToLatin1Bytes(text);
	}

	/**
	 * A header line of the prefix (name and colon) and the value, folded (RFC 5322) before the
	 * white space where a line would grow past the given width; a word longer than the width
	 * stays whole. The value is not encoded.
	 */
	public String foldHeader(String prefix, String value, int width)
	{
		StringBuilder sb = new StringBuilder(prefix == null ? "" : prefix);
		String text = value == null ? "" : value;
		int lineStart = 0;
		int pos = 0;
		while (pos < text.length())
		{
			int next = pos;
			// a word and the white space before it
			while (next < text.length() && (text.charAt(next) == ' ' || text.charAt(next) == '\t'))
				next++;
			while (next < text.length() && text.charAt(next) != ' ' && text.charAt(next) != '\t')
				next++;
			String word = text.substring(pos, next);
			if (sb.length() - lineStart + word.length() > width && sb.length() > lineStart
				&& word.length() > 0 && (word.charAt(0) == ' ' || word.charAt(0) == '\t'))
			{
				sb.append("\r\n");
				lineStart = sb.length();
			}
			sb.append(word);
			pos = next;
		}
		return sb.toString();
	}

	private static boolean isKnown(String name)
	{
		try
		{
			return java.nio.charset.Charset.isSupported(name);
		}
		catch (IllegalArgumentException ex)
		{
			return false;
		}
	}
}
