package WelveVex;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
* Header codec for MIME parts: the header block is read as ISO-8859-1, or as UTF-8 when the
* handler is made for UTF-8 headers (RFC 6532), and RFC 2047 encoded words ("=?charset?B?...?="
* or "=?charset?Q?...?=") in a value are decoded. Whitespace between two adjacent encoded words
* is dropped.
*/
public class HeaderHandler implements HeaderCodec
{
	private boolean utf8Headers = false;

	public HeaderHandler(boolean utf8Headers)
	{
		this.utf8Headers = utf8Headers;
	}

	public String decodeHeaderBlock(byte[] headers)
	{
		return new String(headers, utf8Headers ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1);
	}

	public String decodeHeaderValue(String value)
	{
		if (value == null || value.indexOf("=?") < 0)
			return value;

		StringBuffer sb = new StringBuffer();
		int pos = 0;
		boolean lastWasWord = false;
		while (pos < value.length())
		{
			int start = value.indexOf("=?", pos);
			if (start < 0)
			{
				sb.append(value.substring(pos));
				break;
			}
			int q1 = value.indexOf('?', start + 2);
			int q2 = q1 < 0 ? -1 : value.indexOf('?', q1 + 1);
			int end = q2 < 0 ? -1 : value.indexOf("?=", q2 + 1);
			String decoded = end < 0 ? null : decodeWord(value.substring(start + 2, q1), value.substring(q1 + 1, q2), value.substring(q2 + 1, end));
			if (decoded == null)
			{
				// not an encoded word: the text stays as it is
				sb.append(value.substring(pos, start + 2));
				pos = start + 2;
				lastWasWord = false;
				continue;
			}
			String between = value.substring(pos, start);
			if (!(lastWasWord && between.trim().length() == 0))
				sb.append(between);
			sb.append(decoded);
			pos = end + 2;
			lastWasWord = true;
		}
		return sb.toString();
	}

	/**
	* Decodes one encoded word, or returns null when its charset or encoding is not known.
	*/
	private static String decodeWord(String charset, String encoding, String text)
	{
		// RFC 2231 allows a language after the charset: "utf-8*en"
		int star = charset.indexOf('*');
		if (star >= 0)
			charset = charset.substring(0, star);

		Charset cs;
		try
		{
			cs = Charset.forName(charset);
		}
		catch (Exception e)
		{
			return null;
		}

		byte[] bytes;
		if (encoding.equalsIgnoreCase("B"))
		{
			try
			{
				bytes = Base64.getMimeDecoder().decode(text);
			}
			catch (IllegalArgumentException e)
			{
				return null;
			}
		}
		else if (encoding.equalsIgnoreCase("Q"))
		{
			// "_" stands for a space; "=XX" is a byte
			byte[] raw = text.replace('_', ' ').getBytes(StandardCharsets.ISO_8859_1);
			bytes = new QuotedPrintableDecoder().decode(raw, 0, raw.length);
		}
		else
		{
			return null;
		}
		return new String(bytes, cs);
	}
}
