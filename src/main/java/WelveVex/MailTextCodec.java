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
		return charset;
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
		if (charset.length() > 0)
		{
			try
			{
				return new String(data, charset);
			}
			catch (UnsupportedEncodingException ex)
			{
				// an unknown set: the bytes are read as ISO-8859-1 below
			}
		}
		return StringUtil.bytesToLatin1String(data);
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
