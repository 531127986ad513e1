package WelveVex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Vector;

/**
* One body part of a mail message (RFC 2045/2046): its Content-* headers, its transfer encoding
* by name ("7bit", "8bit", "binary", "base64" or "quoted-printable") and its decoded content.
* The content is kept decoded and is encoded only when the part is written.
*/
public class MailPart
{
	private String name = "";
	private String contentType = "";
	private String encoding = "";
	private String description = "";
	private String disposition = "";
	private String fileName = "";
	private String id = "";
	private String location = "";
	private String contentId = "";
	private int size = 0;
	private byte[] decodedBytes = new byte[0];
	private InputStream inputStream = null;
	private OutputStream outputStream = null;

	// headers of a parsed part other than the Content-* headers kept in the fields above
	private Vector headers = new Vector();

	public MailPart()
	{
	}

	/**
	* Initializes a part holding the given text (platform encoding).
	*/
	public MailPart(String text)
	{
		this.decodedBytes = text != null ? text.getBytes() : new byte[0];
	}

	public MailPart(byte[] data)
	{
		this.decodedBytes = data != null ? data : new byte[0];
	}

	/**
	* Initializes a part whose content is read from the stream when it is first needed.
	*/
	public MailPart(InputStream stream)
	{
		this.inputStream = stream;
		this.decodedBytes = null;
	}

	/**
	* Initializes a part whose content is read from the stream, with the given file name.
	*/
	public MailPart(InputStream stream, String fileName)
	{
		this(stream);
		this.fileName = fileName != null ? fileName : "";
	}

	public String getName() { return name; }
	public void setName(String value) { name = value != null ? value : ""; }

	public String getContentType() { return contentType; }
	public void setContentType(String value) { contentType = value != null ? value : ""; }

	public String getEncoding() { return encoding; }

	public void setEncoding(String value)
	{
		String v = value != null ? value.trim() : "";
		if (v.length() > 0 && encodingCode(v) < 0)
			throw new ApiException(1224, "Unsupported Content-Transfer-Encoding '" + v + "'.");
		encoding = v;
	}

	public String getDescription() { return description; }
	public void setDescription(String value) { description = value != null ? value : ""; }

	public String getDisposition() { return disposition; }
	public void setDisposition(String value) { disposition = value != null ? value : ""; }

	public String getFileName() { return fileName; }
	public void setFileName(String value) { fileName = value != null ? value : ""; }

	/**
	* The size parameter of the Content-Disposition header (RFC 2183); 0 writes none.
	*/
	public int getSize() { return size; }
	public void setSize(int value) { size = value; }

	/**
	* An identifier the application keeps with the part; it is not written to the message.
	*/
	public String getId() { return id; }
	public void setId(String value) { id = value != null ? value : ""; }

	public String getLocation() { return location; }
	public void setLocation(String value) { location = value != null ? value : ""; }

	public String getContentId() { return contentId; }
	public void setContentId(String value) { contentId = value != null ? value : ""; }

	/**
	* The stream the content is read from; setting one drops the content held so far.
	*/
	public InputStream getInputStream() { return inputStream; }

	public void setInputStream(InputStream value)
	{
		inputStream = value;
		if (value != null)
			decodedBytes = null;
	}

	/**
	* When set, a parsed part writes its decoded content to this stream.
	*/
	public OutputStream getOutputStream() { return outputStream; }
	public void setOutputStream(OutputStream value) { outputStream = value; }

	public Vector getHeaders() { return headers; }

	public byte[] getDecodedBytes()
	{
		if (decodedBytes == null)
		{
			// the content of a stream part is read once, when it is first needed
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			try
			{
				byte[] b = new byte[4096];
				for (int n; (n = inputStream.read(b)) > 0; )
					buf.write(b, 0, n);
			}
			catch (IOException e)
			{
				throw new ApiException(e, 1224, "Cannot read the part content: " + e.getMessage());
			}
			decodedBytes = buf.toByteArray();
		}
		return decodedBytes;
	}

	public void setDecodedBytes(byte[] value)
	{
		decodedBytes = value != null ? value : new byte[0];
		inputStream = null;
	}

	/**
	* The length of the content as it is written, after the transfer encoding.
	*/
	public int getLength()
	{
		return getEncodedBytes().length;
	}

	/**
	* The content with the transfer encoding applied.
	*/
	public byte[] getEncodedBytes()
	{
		byte[] data = getDecodedBytes();
		switch (encodingCode(encoding))
		{
			case 3:
				return Base64.getMimeEncoder().encode(data);
			case 4:
				return encodeQuotedPrintable(data);
			default:
				return data;
		}
	}

	/**
	* Sets the content from its transfer-encoded form, as read from a message.
	*/
	public void setEncodedBytes(byte[] data)
	{
		switch (encodingCode(encoding))
		{
			case 3:
				setDecodedBytes(Base64.getMimeDecoder().decode(data));
				break;
			case 4:
				setDecodedBytes(new QuotedPrintableDecoder().decode(data, 0, data.length));
				break;
			default:
				setDecodedBytes(data);
				break;
		}
	}

	/**
	* Takes the part's fields from its parsed headers and its content from the encoded body, and
	* writes the decoded content to the output stream when one is set.
	*/
	public void load(Vector partHeaders, byte[] body)
	{
		headers.clear();
		for (int i = 0; i < partHeaders.size(); i++)
		{
			MessageHeader h = (MessageHeader) partHeaders.elementAt(i);
			String value = MimeHeaders.unfoldLines(h.getText());
			if (h.matchesName("Content-Type"))
			{
				contentType = value;
				String n = paramOf(value, "name");
				if (n != null) name = n;
			}
			else if (h.matchesName("Content-Transfer-Encoding"))
				encoding = value.trim().toLowerCase();
			else if (h.matchesName("Content-Description"))
				description = value;
			else if (h.matchesName("Content-Disposition"))
			{
				int semi = value.indexOf(';');
				disposition = (semi < 0 ? value : value.substring(0, semi)).trim();
				String f = paramOf(value, "filename");
				if (f != null) fileName = f;
				String s = paramOf(value, "size");
				if (s != null)
				{
					try { size = Integer.parseInt(s.trim()); } catch (NumberFormatException e) { size = 0; }
				}
			}
			else if (h.matchesName("Content-ID"))
			{
				contentId = value.trim();
				if (contentId.startsWith("<") && contentId.endsWith(">"))
					contentId = contentId.substring(1, contentId.length() - 1);
			}
			else if (h.matchesName("Content-Location"))
				location = value;
			else
				headers.addElement(h);
		}

		setEncodedBytes(body);

		if (outputStream != null)
		{
			try
			{
				outputStream.write(decodedBytes);
				outputStream.flush();
			}
			catch (IOException e)
			{
				throw new ApiException(e, 1224, "Cannot write the part content: " + e.getMessage());
			}
		}
	}

	/**
	* The header block of the part, each line ending in CRLF, without the blank line after it.
	*/
	public String getHeaderBlock()
	{
		StringBuffer sb = new StringBuffer();

		String type = contentType.length() > 0 ? contentType : "text/plain";
		if (name.length() > 0 && paramOf(type, "name") == null)
			type = type + "; name=\"" + name + "\"";
		sb.append("Content-Type: ").append(type).append("\r\n");

		if (encoding.length() > 0)
			sb.append("Content-Transfer-Encoding: ").append(encoding).append("\r\n");

		if (description.length() > 0)
			sb.append("Content-Description: ").append(description).append("\r\n");

		if (disposition.length() > 0 || fileName.length() > 0)
		{
			sb.append("Content-Disposition: ").append(disposition.length() > 0 ? disposition : "attachment");
			if (fileName.length() > 0 && paramOf(disposition, "filename") == null)
				sb.append("; filename=\"").append(fileName).append('"');
			if (size > 0)
				sb.append("; size=").append(size);
			sb.append("\r\n");
		}

		if (contentId.length() > 0)
		{
			String cid = contentId.startsWith("<") ? contentId : "<" + contentId + ">";
			sb.append("Content-ID: ").append(cid).append("\r\n");
		}

		if (location.length() > 0)
			sb.append("Content-Location: ").append(location).append("\r\n");

		sb.append(MimeHeaders.format(headers));

		return sb.toString();
	}

	/**
	* Writes the part: its headers, a blank line and the encoded content.
	*/
	public void writeTo(OutputStream out) throws IOException
	{
		out.write(getHeaderBlock().getBytes(StandardCharsets.ISO_8859_1));
		out.write(new byte[] { 13, 10 });
		out.write(getEncodedBytes());
	}

	public void close()
	{
		if (inputStream != null)
		{
			try { inputStream.close(); } catch (IOException e) {}
		}
		if (outputStream != null)
		{
			try { outputStream.close(); } catch (IOException e) {}
		}
	}

	/**
	* -1 for an unknown name; 0 for none, 1 for 7bit/8bit, 2 for binary, 3 for base64, 4 for
	* quoted-printable.
	*/
	static int encodingCode(String value)
	{
		if (value == null || value.length() == 0) return 0;
		String v = value.trim().toLowerCase();
		if (v.equals("7bit") || v.equals("8bit")) return 1;
		if (v.equals("binary")) return 2;
		if (v.equals("base64")) return 3;
		if (v.equals("quoted-printable")) return 4;
		return -1;
	}

	/**
	* The value of a parameter of a header value ("type; a=b; c=d"), or null when it has none.
	*/
	static String paramOf(String headerValue, String param)
	{
		int semi = headerValue.indexOf(';');
		if (semi < 0) return null;
		Vector params = HeaderParam.parseHeader(headerValue.substring(semi + 1));
		if (!HeaderParam.hasParam(params, param)) return null;
		return HeaderParam.findParamValue(params, param);
	}

	/**
	* Quoted-printable (RFC 2045 6.7): CRLF line breaks stay, other control bytes, bytes above
	* 126, '=' and a space or tab before a line break are written as =XX, and lines are kept to
	* 76 characters with soft line breaks.
	*/
	static byte[] encodeQuotedPrintable(byte[] data)
	{
		final String hex = "0123456789ABCDEF";
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length + data.length / 8);
		int lineLen = 0;
		for (int i = 0; i < data.length; i++)
		{
			int b = data[i] & 0xFF;
			if (b == 13 && i + 1 < data.length && data[i + 1] == 10)
			{
				out.write(13);
				out.write(10);
				i++;
				lineLen = 0;
				continue;
			}
			boolean atLineEnd = i + 1 == data.length || (data[i + 1] == 13 && i + 2 < data.length && data[i + 2] == 10);
			boolean plain = (b >= 33 && b <= 126 && b != '=') || ((b == ' ' || b == '\t') && !atLineEnd);
			int need = plain ? 1 : 3;
			if (lineLen + need > 75)
			{
				out.write('=');
				out.write(13);
				out.write(10);
				lineLen = 0;
			}
			if (plain)
				out.write(b);
			else
			{
				out.write('=');
				out.write(hex.charAt(b >> 4));
				out.write(hex.charAt(b & 15));
			}
			lineLen += need;
		}
		return out.toByteArray();
	}

	// The names the Box client builds its multipart/form-data parts with.

	/**
	* The transfer encoding by the code the Box client gives: 0 7bit, 1 quoted-printable,
	* 2 base64, 3 8bit, 4 binary.
	*/
	public void setEncoding(int code)
	{
		String[] names = { "7bit", "quoted-printable", "base64", "8bit", "binary" };
		if (code < 0 || code >= names.length)
			throw new ApiException(1224, "Unsupported Content-Transfer-Encoding code " + code + ".");
		setEncoding(names[code]);
	}

	/**
	* The part's headers as "Name: value" lines: Content-Type and Content-Disposition go to their
	* fields, the others are kept as they are.
	*/
	public void setHeaders(String lines)
	{
		headers.clear();
		if (lines == null)
			return;
		for (String line : lines.split("\r?\n"))
		{
			int colon = line.indexOf(':');
			if (colon <= 0)
				continue;
			String name = line.substring(0, colon).trim();
			String value = line.substring(colon + 1).trim();
			if (name.equalsIgnoreCase("Content-Type"))
				setContentType(value);
			else if (name.equalsIgnoreCase("Content-Disposition"))
				setDisposition(value);
			else
				headers.addElement(new MessageHeader(name, value));
		}
	}

	public void setContentBody(byte[] data)
	{
		setDecodedBytes(data);
	}

	/** The content is read from the file when the part is written. */
	public void setFilePath(String path)
	{
		try
		{
			setInputStream(new java.io.FileInputStream(path));
		}
		catch (IOException e)
		{
			throw new ApiException(e, 1224, "Cannot open the part file \"" + path + "\": " + e.getMessage());
		}
	}

	public void setFile(InputStream stream)
	{
		setInputStream(stream);
	}
}
