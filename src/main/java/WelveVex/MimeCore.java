package WelveVex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
* Mail message engine (RFC 5322 headers, RFC 2045/2046 bodies). load reads a whole message from
* the content input stream into the header properties and the raw body; parse splits the body
* into MailPart entries and decodes them; save builds the message from the properties and the
* parts and writes it to the content output stream; send does the same and ends the stream.
* The owner object is the lock these operations hold.
*/
public class MimeCore
{
	private static final byte[] CRLF = { 13, 10 };

	// set while the facade applies its defaults; no values are handed on meanwhile
	public boolean initializing = false;

	private ValueReceiver receiver = null;
	private Object owner = null;

	private boolean validating = false;

	private String subject = "";
	private String from = "";
	private String to = "";
	private String messageId = "";
	private byte[] body = new byte[0];

	// headers other than Subject, From, To and Message-ID
	private Vector headers = new Vector();
	private Vector parts = new Vector();

	private InputStream contentIn = null;
	private OutputStream contentOut = null;

	private static int boundaryCounter = 0;

	public MimeCore(ValueReceiver receiver, Object owner)
	{
		this.receiver = receiver;
		this.owner = owner != null ? owner : this;
	}

	/**
	* When validating, parse rejects a malformed message (a header line without a colon, a
	* multipart body without a boundary or without its closing delimiter) instead of taking what
	* it can.
	*/
	public void setValidating(boolean value) { validating = value; }

	public String getSubject() { return subject; }
	public void setSubject(String value) { subject = value != null ? value : ""; }

	public String getFrom() { return from; }
	public void setFrom(String value) { from = value != null ? value : ""; }

	public String getTo() { return to; }
	public void setTo(String value) { to = value != null ? value : ""; }

	public String getMessageId() { return messageId; }
	public void setMessageId(String value) { messageId = value != null ? value : ""; }

	public byte[] getBody() { return body; }
	public void setBody(byte[] value) { body = value != null ? value : new byte[0]; }

	public Vector getHeaders() { return headers; }
	public Vector getParts() { return parts; }

	/**
	* The charset parameter of the message Content-Type, or "" when there is none.
	*/
	public String getCharset()
	{
		String type = MimeHeaders.getHeaderValue(headers, "Content-Type");
		String cs = MailPart.paramOf(MimeHeaders.unfoldLines(type), "charset");
		if (cs == null || cs.length() == 0)
			return "";
		return cs;
	}

	/**
	* The value of the named header as the message would be written; for an empty name, the whole
	* header block.
	*/
	public String getHeaderString(String name)
	{
		Vector all = buildHeaders(null);
		if (name == null || name.length() == 0)
			return MimeHeaders.format(all);
		return MimeHeaders.getHeaderValue(all, name);
	}

	/**
	* Empties the headers, the parts and the body; the streams of the parts are left open.
	*/
	public void clear()
	{
		headers.clear();
		parts.clear();
		body = new byte[0];
	}

	/**
	* Puts every property back to its default; the content streams are dropped, not closed.
	*/
	public void reset()
	{
		clear();
		subject = "";
		from = "";
		to = "";
		messageId = "";
		contentIn = null;
		contentOut = null;
	}

	public void setContent(InputStream value) { contentIn = value; }
	public void setContent(OutputStream value) { contentOut = value; }

	/**
	* Reads the whole message from the content input stream: the header block into the header
	* properties, the rest into the body. The parts are not touched until parse.
	*/
	public void load()
	{
		if (contentIn == null)
			throw new ApiException(1224, "No content stream to load the message from.");

		synchronized (owner)
		{
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			try
			{
				byte[] b = new byte[8192];
				for (int n; (n = contentIn.read(b)) > 0; )
					buf.write(b, 0, n);
			}
			catch (IOException e)
			{
				throw new ApiException(e, 1224, "Cannot read the message: " + e.getMessage());
			}

			byte[] data = buf.toByteArray();
			int[] split = splitHeaders(data, 0, data.length);

			Vector list = parseHeaderBlock(data, 0, split[0]);
			headers.clear();
			subject = "";
			from = "";
			to = "";
			messageId = "";
			for (int i = 0; i < list.size(); i++)
			{
				MessageHeader h = (MessageHeader) list.elementAt(i);
				String value = MimeHeaders.unfoldLines(h.getText());
				if (h.matchesName("Subject")) subject = value;
				else if (h.matchesName("From")) from = value;
				else if (h.matchesName("To")) to = value;
				else if (h.matchesName("Message-ID")) messageId = value;
				else headers.addElement(h);
			}

			body = StringUtil.subArray(data, split[1], data.length - split[1]);
		}
	}

	/**
	* Splits the body into parts (RFC 2046 5.1) by the boundary of a multipart Content-Type; any
	* other body becomes one part under the message's own Content-* headers. Each part's decoded
	* content is handed to the receiver by index.
	*/
	public void parse()
	{
		synchronized (owner)
		{
			parts.clear();

			String type = MimeHeaders.unfoldLines(MimeHeaders.getHeaderValue(headers, "Content-Type"));

			if (type.trim().toLowerCase().startsWith("multipart/"))
			{
				String boundary = MailPart.paramOf(type, "boundary");
				if (boundary == null || boundary.length() == 0)
				{
					if (validating)
						throw new ApiException(1224, "Multipart message without a boundary parameter.");
					parts.addElement(singlePart(type));
				}
				else
				{
					parseMultipart(boundary);
				}
			}
			else
			{
				parts.addElement(singlePart(type));
			}

			if (receiver != null && !initializing)
			{
				for (int i = 0; i < parts.size(); i++)
				{
					MailPart part = (MailPart) parts.elementAt(i);
					byte[] data = part.getDecodedBytes();
					if (data.length == 0)
						receiver.setNull(i);
					else
						receiver.setBytes(i, part.getName(), data);
				}
			}
		}
	}

	/**
	* Builds the message and writes it to the content output stream.
	*/
	public void save()
	{
		synchronized (owner)
		{
			writeMessage(false);
		}
	}

	/**
	* Builds the message, writes it to the content output stream and ends that stream; the
	* stream is dropped afterwards, so a new one must be set for the next message.
	*/
	public void send()
	{
		synchronized (owner)
		{
			writeMessage(true);
		}
	}

	/**
	* Closes the content streams and the streams of the parts.
	*/
	public void close()
	{
		closeParts();
		try
		{
			if (contentIn != null) contentIn.close();
			if (contentOut != null) contentOut.close();
		}
		catch (IOException e)
		{
			throw new ApiException(e, 1224, "Cannot close the message stream: " + e.getMessage());
		}
		finally
		{
			contentIn = null;
			contentOut = null;
		}
	}

	private void writeMessage(boolean end)
	{
		if (contentOut == null)
			throw new ApiException(1224, "No content stream to write the message to.");

		String boundary = null;
		if (parts.size() > 0)
		{
			String type = MimeHeaders.unfoldLines(MimeHeaders.getHeaderValue(headers, "Content-Type"));
			boundary = type.trim().toLowerCase().startsWith("multipart/") ? MailPart.paramOf(type, "boundary") : null;
			if (boundary == null || boundary.length() == 0)
				boundary = newBoundary();
		}

		try
		{
			contentOut.write(MimeHeaders.format(buildHeaders(boundary)).getBytes(StandardCharsets.ISO_8859_1));
			contentOut.write(CRLF);

			if (boundary == null)
			{
				contentOut.write(body);
			}
			else
			{
				// the body text, when set, stands as the preamble before the first delimiter
				if (body.length > 0)
				{
					contentOut.write(body);
					contentOut.write(CRLF);
				}
				byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
				for (int i = 0; i < parts.size(); i++)
				{
					contentOut.write(delimiter);
					contentOut.write(CRLF);
					((MailPart) parts.elementAt(i)).writeTo(contentOut);
					contentOut.write(CRLF);
				}
				contentOut.write(delimiter);
				contentOut.write(new byte[] { '-', '-' });
				contentOut.write(CRLF);
			}

			contentOut.flush();
			if (end)
			{
				contentOut.close();
				contentOut = null;
			}
		}
		catch (IOException e)
		{
			throw new ApiException(e, 1224, "Cannot write the message: " + e.getMessage());
		}
	}

	/**
	* The headers the message is written with: From, To, Subject, Message-ID, the other headers,
	* and for a multipart message MIME-Version and a Content-Type carrying the boundary.
	*/
	private Vector buildHeaders(String boundary)
	{
		Vector all = new Vector();
		if (from.length() > 0) all.addElement(new MessageHeader("From", from));
		if (to.length() > 0) all.addElement(new MessageHeader("To", to));
		if (subject.length() > 0) all.addElement(new MessageHeader("Subject", subject));
		if (messageId.length() > 0) all.addElement(new MessageHeader("Message-ID", messageId));

		boolean typeSet = false;
		for (int i = 0; i < headers.size(); i++)
		{
			MessageHeader h = (MessageHeader) headers.elementAt(i);
			if (boundary != null && h.matchesName("Content-Type"))
			{
				String type = MimeHeaders.unfoldLines(h.getText());
				if (!type.trim().toLowerCase().startsWith("multipart/"))
					type = "multipart/mixed";
				if (MailPart.paramOf(type, "boundary") == null)
					type = type + "; boundary=\"" + boundary + "\"";
				all.addElement(new MessageHeader("Content-Type", type));
				typeSet = true;
			}
			else if (boundary != null && h.matchesName("Content-Transfer-Encoding"))
			{
				// a multipart body is written as it is (RFC 2045 6.4)
			}
			else
			{
				all.addElement(h);
			}
		}

		if (boundary != null)
		{
			if (!MimeHeaders.hasHeader(all, "MIME-Version"))
				all.addElement(new MessageHeader("MIME-Version", "1.0"));
			if (!typeSet)
				all.addElement(new MessageHeader("Content-Type", "multipart/mixed; boundary=\"" + boundary + "\""));
		}
		return all;
	}

	private void parseMultipart(String boundary)
	{
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);

		// the first delimiter may stand at the very start of the body
		int pos = 0;
		if (!startsWith(body, 0, delimiter))
		{
			int at = indexOfLine(body, delimiter, 0);
			pos = at < 0 ? -1 : at + 2;
		}
		if (pos < 0)
		{
			if (validating)
				throw new ApiException(1224, "Multipart body without the boundary '" + boundary + "'.");
			return;
		}

		boolean closed = false;
		while (pos >= 0)
		{
			int after = pos + delimiter.length;
			if (after + 1 < body.length && body[after] == '-' && body[after + 1] == '-')
			{
				closed = true;
				break;
			}

			// the rest of the delimiter line (transport padding) is skipped
			int start = indexOf(body, CRLF, after);
			if (start < 0)
				break;
			start += 2;

			int next = indexOfLine(body, delimiter, start - 2);
			int end = next < 0 ? body.length : Math.max(next, start);

			parts.addElement(readPart(start, end));
			pos = next < 0 ? -1 : next + 2;
		}

		if (!closed && validating)
			throw new ApiException(1224, "Multipart body without its closing delimiter.");
	}

	private MailPart readPart(int start, int end)
	{
		int[] split = splitHeaders(body, start, end);
		Vector list = parseHeaderBlock(body, start, split[0]);
		MailPart part = new MailPart();
		part.load(list, StringUtil.subArray(body, split[1], end - split[1]));
		return part;
	}

	private MailPart singlePart(String type)
	{
		Vector list = new Vector();
		for (int i = 0; i < headers.size(); i++)
		{
			MessageHeader h = (MessageHeader) headers.elementAt(i);
			if (h.getName().toLowerCase().startsWith("content-"))
				list.addElement(h);
		}
		MailPart part = new MailPart();
		part.load(list, body);
		return part;
	}

	/**
	* Returns { end of the header block, start of the body } for data[start, end): the headers end
	* at the first empty line; data that starts with an empty line has no headers.
	*/
	private static int[] splitHeaders(byte[] data, int start, int end)
	{
		if (end - start >= 2 && data[start] == 13 && data[start + 1] == 10)
			return new int[] { start, start + 2 };

		for (int i = start; i + 3 < end; i++)
		{
			if (data[i] == 13 && data[i + 1] == 10 && data[i + 2] == 13 && data[i + 3] == 10)
				return new int[] { i + 2, i + 4 };
		}
		// no empty line: it is all headers
		return new int[] { end, end };
	}

	private Vector parseHeaderBlock(byte[] data, int start, int end)
	{
		Vector list = new Vector();
		String[] error = new String[1];
		MimeHeaders.parseHeaderLines(list, new String(data, start, end - start, StandardCharsets.ISO_8859_1), error);
		if (validating && error[0] != null)
			throw new ApiException(1224, error[0]);
		return list;
	}

	private static boolean startsWith(byte[] data, int at, byte[] what)
	{
		if (at + what.length > data.length)
			return false;
		for (int i = 0; i < what.length; i++)
		{
			if (data[at + i] != what[i])
				return false;
		}
		return true;
	}

	private static int indexOf(byte[] data, byte[] what, int from)
	{
		for (int i = from; i + what.length <= data.length; i++)
		{
			if (startsWith(data, i, what))
				return i;
		}
		return -1;
	}

	/**
	* The position of the CRLF before the next line that starts with the delimiter, from the
	* given position on.
	*/
	private static int indexOfLine(byte[] data, byte[] delimiter, int from)
	{
		for (int i = indexOf(data, CRLF, from); i >= 0; i = indexOf(data, CRLF, i + 2))
		{
			if (startsWith(data, i + 2, delimiter))
				return i;
		}
		return -1;
	}

	private void closeParts()
	{
		for (int i = 0; i < parts.size(); i++)
		{
			Object p = parts.elementAt(i);
			if (p instanceof MailPart)
				((MailPart) p).close();
		}
	}

	private static synchronized String newBoundary()
	{
		boundaryCounter++;
		return "----=_Part_" + boundaryCounter + "_" + Long.toHexString(System.currentTimeMillis());
	}
}
