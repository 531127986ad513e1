package WelveVex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Vector;

/**
 * A multipart MIME entity (RFC 2046 5.1): its header lines, its body and the body parts.
 * parse splits the body by the boundary of the Content-Type header into MimeBodyPart entries with
 * their contents decoded; assemble builds the body from the parts, each encoded by its encoding
 * code (0 7bit, 1 quoted-printable, 2 base64, 3 8bit, 4 binary, as MimeBodyPart has them), and
 * sets the Content-Type header with the boundary. The owner object is the lock these operations
 * hold.
 */
public class MimeMultipart extends Constants implements MimeContainer
{
	private static final String CRLF = "\r\n";
	private static int boundaryCounter = 0;

	private Object owner;
	private Vector headerFields = new Vector();
	private byte[] body = new byte[0];
	private Vector parts = new Vector();
	private String contentType = "";
	private String boundary = "";
	private boolean includeHeaders = true;
	private boolean dontQuoteBoundary = false;
	private boolean dontFoldHeaders = false;
	private boolean wrapLines = true;
	private int maxParts = 0;
	// parts are kept and written as they are, without transfer encoding
	private boolean rawMode = false;
	// assemble puts a CRLF in front of the body
	private boolean prependCrlf = false;

	public MimeMultipart(Object listener, Object owner)
	{
		super(owner);
		this.owner = owner != null ? owner : this;
	}

	public Vector getParts()
	{
		return parts;
	}

	public MimeBodyPart getPart(int index)
	{
		return (MimeBodyPart) parts.elementAt(index);
	}

	/**
	 * The header lines of the entity, CRLF separated, without the blank line after them.
	 */
	public String getHeaders()
	{
		return MimeHeaders.format(headerFields);
	}

	public void setHeaders(String headerText)
	{
		headerFields.clear();
		MimeHeaders.parseHeaderLines(headerFields, headerText == null ? "" : headerText);
	}

	/** The header lines as MessageHeader entries. */
	public Vector getHeaderFields()
	{
		return headerFields;
	}

	/** The raw (encoded) body that parse splits. */
	public void setBody(byte[] data)
	{
		body = data != null ? data : new byte[0];
	}

	/**
	 * The media type of the entity, such as "multipart/mixed", with or without parameters; a
	 * whole "Content-Type: ..." line is taken as well. It replaces the Content-Type header.
	 */
	public void setContentType(String value)
	{
		String v = value == null ? "" : value.trim();
		if (v.toLowerCase().startsWith("content-type:"))
			v = v.substring("content-type:".length()).trim();
		contentType = v;
		putHeader(headerFields, "Content-Type", v);
	}

	/**
	 * The media type of the Content-Type header without its parameters, for example
	 * "multipart/related"; empty when there is none.
	 */
	public String getMediaType()
	{
		String type = getContentTypeHeader();
		int semi = type.indexOf(';');
		return (semi >= 0 ? type.substring(0, semi) : type).trim();
	}

	/** The whole value of the Content-Type header, its parameters included. */
	public String getContentTypeHeader()
	{
		String type = MimeHeaders.unfoldLines(MimeHeaders.getHeaderValue(headerFields, "Content-Type"));
		return type.length() > 0 ? type : contentType;
	}

	/** The boundary assemble uses; one is made when none is set. */
	public void setBoundary(String value)
	{
		boundary = value == null ? "" : value;
	}

	/** Whether parts are taken and written as they are, with no transfer encoding applied. */
	public void setRawMode(boolean value)
	{
		rawMode = value;
	}

	/** Whether the assembled body begins with a CRLF. */
	public void setPrependCrlf(boolean value)
	{
		prependCrlf = value;
	}

	public void clearParts()
	{
		parts.clear();
	}

	/** Drops the headers, the body, the parts and the boundary. */
	public void reset()
	{
		synchronized (owner)
		{
			headerFields.clear();
			body = new byte[0];
			parts.clear();
			contentType = "";
			boundary = "";
		}
	}

	/**
	 * The boundary of the entity: the one parse found, or the one assemble made.
	 */
	public String getBoundary()
	{
		return boundary;
	}

	/** Whether getBytes puts the header lines in front of the body. */
	public void setIncludeHeaders(boolean value)
	{
		includeHeaders = value;
	}

	/** Whether the boundary parameter is written without quotes. */
	public void setDontQuoteBoundary(boolean value)
	{
		dontQuoteBoundary = value;
	}

	/** Whether a long Content-Type header is kept on one line. */
	public void setDontFoldHeaders(boolean value)
	{
		dontFoldHeaders = value;
	}

	/** Whether base64 content is broken into lines of 76 characters. */
	public void setWrapLines(boolean value)
	{
		wrapLines = value;
	}

	/**
	 * Applies settings given as "name=value" entries, one per line or separated by commas, as
	 * config does.
	 */
	public void setMimeOptions(String options)
	{
		if (options == null)
			return;
		String[] entries = options.split("[,\r\n]+");
		for (int i = 0; i < entries.length; i++)
		{
			if (entries[i].trim().length() > 0)
				config(entries[i].trim());
		}
	}

	@Override
	protected String config(PropertyRequest request)
	{
		if (request.matchesName("MaxParts"))
		{
			if (request.isValueless())
				return "" + maxParts;
			maxParts = Integer.parseInt(request.getRawValue().trim());
			return "";
		}
		return super.config(request);
	}

	public void setPartData(int index, byte[] data)
	{
		partAt(index).setContent(data);
	}

	public void setPartEncoding(int index, int encoding)
	{
		partAt(index).setEncoding(encoding);
	}

	/**
	 * Sets the media type of the part and keeps the parameters its Content-Type header had.
	 */
	public void setPartContentType(int index, String type)
	{
		Vector h = partAt(index).getHeaders();
		String old = MimeHeaders.unfoldLines(MimeHeaders.getHeaderValue(h, "Content-Type"));
		int semi = old.indexOf(';');
		putHeader(h, "Content-Type", type + (semi < 0 ? "" : old.substring(semi)));
	}

	/**
	 * Sets the parameters of the part's Content-Type header ("charset=\"utf-8\"") and keeps its
	 * media type.
	 */
	public void setPartContentTypeParams(int index, String params)
	{
		Vector h = partAt(index).getHeaders();
		String old = MimeHeaders.unfoldLines(MimeHeaders.getHeaderValue(h, "Content-Type"));
		int semi = old.indexOf(';');
		String type = (semi < 0 ? old : old.substring(0, semi)).trim();
		if (type.length() == 0)
			type = "text/plain";
		putHeader(h, "Content-Type", params == null || params.length() == 0 ? type : type + "; " + params);
	}

	public void setPartContentId(int index, String id)
	{
		putHeader(partAt(index).getHeaders(), "Content-ID", id);
	}

	public void setPartDisposition(int index, String disposition)
	{
		partAt(index).setDisposition(disposition);
	}

	/**
	 * Replaces the header lines of the part.
	 */
	public void setPartHeaders(int index, String headerText)
	{
		Vector h = partAt(index).getHeaders();
		h.clear();
		MimeHeaders.parseHeaderLines(h, headerText == null ? "" : headerText);
	}

	/**
	 * Reads the content of the part from the file and names the file in its Content-Type and
	 * Content-Disposition headers.
	 */
	public void setPartFile(int index, String fileName)
	{
		MimeBodyPart part = partAt(index);
		File file = new File(fileName);
		try
		{
			part.setContent(Files.readAllBytes(file.toPath()));
		}
		catch (IOException e)
		{
			throw new ApiException(e, 1224, "Cannot read the part file '" + fileName + "': " + e.getMessage());
		}
		part.setName(file.getName());
		part.setFileNameParameter(file.getName());
	}

	/**
	 * Splits the body into parts by the boundary of the Content-Type header and decodes each
	 * part's content. A body that is not multipart becomes a single part.
	 */
	public void parse()
	{
		synchronized (owner)
		{
			parts.clear();
			String type = MimeHeaders.unfoldLines(MimeHeaders.getHeaderValue(headerFields, "Content-Type"));
			if (type.length() == 0)
				type = contentType;
			String b = MailPart.paramOf(type, "boundary");
			if (!type.trim().toLowerCase().startsWith("multipart/") || b == null || b.length() == 0)
			{
				parts.addElement(toPart(headerFields, body));
				return;
			}
			boundary = b;
			splitParts(("--" + b).getBytes(StandardCharsets.ISO_8859_1));
		}
	}

	/**
	 * Builds the body from the parts and sets the Content-Type header with the boundary. A
	 * boundary is made when none is set.
	 */
	public void assemble()
	{
		synchronized (owner)
		{
			if (boundary.length() == 0)
				boundary = newBoundary();
			String type = contentType.length() > 0 ? contentType : "multipart/mixed";
			int semi = type.indexOf(';');
			StringBuffer value = new StringBuffer(type);
			if (semi >= 0 && MailPart.paramOf(type, "boundary") != null)
				value.setLength(semi);
			value.append(";").append(dontFoldHeaders ? " " : CRLF + "\t");
			value.append("boundary=").append(dontQuoteBoundary ? boundary : "\"" + boundary + "\"");
			putHeader(headerFields, "Content-Type", value.toString());

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (prependCrlf)
				write(out, CRLF);
			for (int i = 0; i < parts.size(); i++)
			{
				MimeBodyPart part = getPart(i);
				write(out, "--" + boundary + CRLF);
				Vector h = new Vector(part.getHeaders());
				String encodingName = encodingName(part.getEncoding());
				if (encodingName != null && !rawMode)
					putHeader(h, "Content-Transfer-Encoding", encodingName);
				String text = MimeHeaders.format(h);
				if (text.length() > 0)
					write(out, text.endsWith(CRLF) ? text : text + CRLF);
				write(out, CRLF);
				byte[] encoded = rawMode ? part.getContent() : encode(part.getContent(), part.getEncoding());
				out.write(encoded, 0, encoded.length);
				write(out, CRLF);
			}
			write(out, "--" + boundary + "--" + CRLF);
			body = out.toByteArray();
		}
	}

	/**
	 * The assembled body, with the header lines and a blank line in front of it when headers are
	 * included.
	 */
	public byte[] getBytes()
	{
		if (!includeHeaders)
			return body;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		String text = getHeaders();
		write(out, text.endsWith(CRLF) ? text : text + CRLF);
		write(out, CRLF);
		out.write(body, 0, body.length);
		return out.toByteArray();
	}

	/** The assembled body alone. */
	public byte[] getEncodedData()
	{
		return body;
	}

	/**
	 * Assembles the entity and writes its body to the stream; the header lines are had through
	 * getHeaders.
	 */
	public void writeTo(OutputStream out)
	{
		assemble();
		try
		{
			out.write(body);
			out.flush();
		}
		catch (IOException e)
		{
			throw new ApiException(e, 1224, "Cannot write the MIME body: " + e.getMessage());
		}
	}

	/**
	 * Makes each new part of this entity, empty; a subclass makes its own kind of part.
	 */
	protected MimeBodyPart createPart()
	{
		return new MimeBodyPart();
	}

	private MimeBodyPart partAt(int index)
	{
		while (parts.size() <= index)
			parts.addElement(createPart());
		return getPart(index);
	}

	private void splitParts(byte[] delimiter)
	{
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0)
		{
			int after = pos + delimiter.length;
			if (after + 1 < body.length && body[after] == '-' && body[after + 1] == '-')
				return;
			// the part starts on the line after the delimiter
			int start = indexOf(body, new byte[] { 13, 10 }, after);
			if (start < 0)
				return;
			start += 2;
			int next = indexOf(body, delimiter, start);
			if (next < 0)
				throw new ApiException(1224, "Multipart body without the closing boundary '" + boundary + "'.");
			// the CRLF before the delimiter belongs to the delimiter
			int end = next;
			if (end - 2 >= start && body[end - 2] == 13 && body[end - 1] == 10)
				end -= 2;
			byte[] raw = new byte[end - start];
			System.arraycopy(body, start, raw, 0, raw.length);
			if (maxParts > 0 && parts.size() >= maxParts)
				throw new ApiException(1224, "The message has more than " + maxParts + " parts.");
			parts.addElement(toPart(raw));
			pos = next;
		}
	}

	// a part from its raw text: the header lines up to the first blank line, then the content
	private MimeBodyPart toPart(byte[] raw)
	{
		int blank = raw.length >= 2 && raw[0] == 13 && raw[1] == 10 ? 0 : indexOf(raw, new byte[] { 13, 10, 13, 10 }, 0);
		String headerText;
		byte[] content;
		if (blank < 0)
		{
			headerText = "";
			content = raw;
		}
		else
		{
			headerText = new String(raw, 0, blank, StandardCharsets.ISO_8859_1);
			int skip = blank == 0 ? 2 : blank + 4;
			content = new byte[raw.length - skip];
			System.arraycopy(raw, skip, content, 0, content.length);
		}
		Vector h = new Vector();
		MimeHeaders.parseHeaderLines(h, headerText);
		return toPart(h, content);
	}

	private MimeBodyPart toPart(Vector h, byte[] content)
	{
		String cte = MimeHeaders.unfoldLines(MimeHeaders.getHeaderValue(h, "Content-Transfer-Encoding")).trim().toLowerCase();
		int encoding = encodingCode(cte);
		MimeBodyPart part = createPart();
		MimeHeaders.parseHeaderLines(part.getHeaders(), MimeHeaders.format(h));
		part.setEncoding(encoding);
		part.setContent(rawMode ? content : decode(content, encoding));
		return part;
	}

	private static int encodingCode(String name)
	{
		if (name.equals("quoted-printable")) return 1;
		if (name.equals("base64")) return 2;
		if (name.equals("8bit")) return 3;
		if (name.equals("binary")) return 4;
		return 0;
	}

	// null: no Content-Transfer-Encoding header is written
	private static String encodingName(int code)
	{
		switch (code)
		{
			case 1: return "quoted-printable";
			case 2: return "base64";
			case 3: return "8bit";
			default: return null;
		}
	}

	private byte[] encode(byte[] data, int encoding)
	{
		if (encoding == 1)
			return MailPart.encodeQuotedPrintable(data);
		if (encoding == 2)
			return wrapLines ? java.util.Base64.getMimeEncoder().encode(data) : java.util.Base64.getEncoder().encode(data);
		return data;
	}

	private static byte[] decode(byte[] data, int encoding)
	{
		if (encoding == 1)
			return new QuotedPrintableDecoder().decode(data, 0, data.length);
		if (encoding == 2)
			return java.util.Base64.getMimeDecoder().decode(data);
		return data;
	}

	private static String newBoundary()
	{
		int n;
		synchronized (MimeMultipart.class)
		{
			n = ++boundaryCounter;
		}
		return "boundary" + Long.toHexString(System.currentTimeMillis()) + "_" + n;
	}

	private static void putHeader(Vector h, String name, String value)
	{
		MessageHeader header = MimeHeaders.findHeader(h, name);
		if (value == null || value.length() == 0)
		{
			if (header != null)
				h.removeElement(header);
		}
		else if (header != null)
			header.setText(value);
		else
			h.addElement(new MessageHeader(name, value));
	}

	private static void write(ByteArrayOutputStream out, String text)
	{
		byte[] b = text.getBytes(StandardCharsets.ISO_8859_1);
		out.write(b, 0, b.length);
	}

	private static int indexOf(byte[] data, byte[] pattern, int from)
	{
		outer:
		for (int i = Math.max(from, 0); i + pattern.length <= data.length; i++)
		{
			for (int j = 0; j < pattern.length; j++)
			{
				if (data[i + j] != pattern[j])
					continue outer;
			}
			return i;
		}
		return -1;
	}
}
