package WelveVex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
* One body part of a multipart entity (RFC 2046 5.1): its header lines and its content. The
* Content-* values are read from and written to the header lines, so the headers always show
* what the part carries. The encoding code says how the content is written: 0 7bit, 1
* quoted-printable, 2 base64, 3 8bit, 4 binary.
*/
public class MimeBodyPart
{
	protected static final byte[] defaultBytes = new byte[0];

	private Vector headers = new Vector();
	private int encoding = 0;
	private byte[] content = defaultBytes;
	private InputStream contentStream = null;
	private OutputStream contentOutputStream = null;

	// the part belongs to this container, when it was made for one
	private MimeContainer container = null;
	// when set, the content is kept in a temporary file instead of memory
	private boolean useTempFile = false;

	protected String filePath = "";
	protected boolean fileWritten = false;

	public MimeBodyPart()
	{
	}

	public MimeBodyPart(boolean useTempFile, MimeContainer container)
	{
		this.useTempFile = useTempFile;
		this.container = container;
	}

	/**
	* Initializes a part from its header lines ("Name: value", CRLF separated), the encoding code
	* and the content.
	*/
	public MimeBodyPart(String headerText, int encoding, byte[] data)
	{
		MimeHeaders.parseHeaderLines(headers, headerText);
		this.encoding = encoding;
		setContent(data);
	}

	public Vector getHeaders()
	{
		return headers;
	}

	/** The header lines of the part, CRLF separated. */
	public String getHeaderText()
	{
		return MimeHeaders.format(headers);
	}

	public int getEncoding()
	{
		return encoding;
	}

	public void setEncoding(int value)
	{
		encoding = value;
	}

	/**
	* The content of the part; for a part with a content stream, the stream is read on the first
	* call.
	*/
	public byte[] getContent()
	{
		if (fileWritten && useTempFile)
			return readFile(filePath);

		if (contentStream != null)
		{
			content = readAll(contentStream);
			contentStream = null;
		}
		return content;
	}

	public void setContent(byte[] data)
	{
		content = data != null ? data : defaultBytes;
		contentStream = null;
		if (useTempFile)
		{
			filePath = saveContentToFile();
		}
	}

	/**
	* The body of the part: its content.
	*/
	public byte[] getBody()
	{
		return getContent();
	}

	public void setContentStream(InputStream stream)
	{
		contentStream = stream;
	}

	public InputStream getContentStream()
	{
		return contentStream;
	}

	public void setContentOutputStream(OutputStream stream)
	{
		contentOutputStream = stream;
	}

	public OutputStream getContentOutputStream()
	{
		return contentOutputStream;
	}

	/**
	* The media type of the Content-Type header, without its parameters; "text/plain" when the
	* part has none (RFC 2045 5.2).
	*/
	public String getContentType()
	{
		String value = valueOf("Content-Type");
		if (value.length() == 0)
			return "text/plain";
		int semi = value.indexOf(';');
		return (semi < 0 ? value : value.substring(0, semi)).trim();
	}

	public String getContentId()
	{
		return valueOf("Content-ID");
	}

	public String getLanguage()
	{
		return valueOf("Content-Language");
	}

	public void setContentDescription(String value)
	{
		putHeader("Content-Description", value);
	}

	public String getContentDescription()
	{
		return valueOf("Content-Description");
	}

	/**
	* The disposition type of the Content-Disposition header, without its parameters.
	*/
	public String getDisposition()
	{
		String value = valueOf("Content-Disposition");
		int semi = value.indexOf(';');
		return (semi < 0 ? value : value.substring(0, semi)).trim();
	}

	/**
	* Sets the disposition type and keeps the parameters the header had.
	*/
	public void setDisposition(String value)
	{
		String old = valueOf("Content-Disposition");
		int semi = old.indexOf(';');
		putHeader("Content-Disposition", value + (semi < 0 ? "" : old.substring(semi)));
	}

	/**
	* The name parameter of the Content-Type header.
	*/
	public String getName()
	{
		String n = MailPart.paramOf(valueOf("Content-Type"), "name");
		return n != null ? n : "";
	}

	public void setName(String value)
	{
		String type = valueOf("Content-Type");
		if (type.length() == 0)
			type = "application/octet-stream";
		putHeader("Content-Type", withParam(type, "name", value));
	}

	/**
	* The filename parameter of the Content-Disposition header.
	*/
	public String getFileName()
	{
		String n = MailPart.paramOf(valueOf("Content-Disposition"), "filename");
		return n != null ? n : "";
	}

	public void setFileNameParameter(String value)
	{
		String disp = valueOf("Content-Disposition");
		if (disp.length() == 0)
			disp = "attachment";
		putHeader("Content-Disposition", withParam(disp, "filename", value));
	}

	/**
	* The path of a file holding the content, written on the first call.
	*/
	public String prepareFile()
	{
		if (!fileWritten)
		{
			String saved = saveContentToFile();
			if (filePath.length() == 0)
				filePath = saved;
		}
		return filePath;
	}

	/**
	* Writes the content to a new temporary file and returns its path; the content is copied to
	* the content output stream as well when one is set.
	*/
	protected String saveContentToFile()
	{
		byte[] data = contentStream != null ? readAll(contentStream) : content;
		contentStream = null;
		content = data;
		try
		{
			File file = File.createTempFile("mimepart", ".dat");
			file.deleteOnExit();
			FileOutputStream out = new FileOutputStream(file);
			try
			{
				out.write(data);
			}
			finally
			{
				out.close();
			}
			if (contentOutputStream != null)
			{
				contentOutputStream.write(data);
				contentOutputStream.flush();
			}
			fileWritten = true;
			return file.getAbsolutePath();
		}
		catch (IOException e)
		{
			throw new ApiException(e, 1224, "Cannot save the part content: " + e.getMessage());
		}
	}

	private String valueOf(String name)
	{
		return MimeHeaders.unfoldLines(MimeHeaders.getHeaderValue(headers, name));
	}

	private void putHeader(String name, String value)
	{
		MessageHeader h = MimeHeaders.findHeader(headers, name);
		if (value == null || value.length() == 0)
		{
			if (h != null)
				headers.removeElement(h);
		}
		else if (h != null)
			h.setText(value);
		else
			headers.addElement(new MessageHeader(name, value));
	}

	/**
	* The header value with the parameter set to the value (quoted), replacing one of that name;
	* an empty value drops the parameter.
	*/
	private static String withParam(String headerValue, String param, String value)
	{
		int semi = headerValue.indexOf(';');
		StringBuffer sb = new StringBuffer((semi < 0 ? headerValue : headerValue.substring(0, semi)).trim());
		if (semi >= 0)
		{
			Vector params = HeaderParam.parseHeader(headerValue.substring(semi + 1));
			for (int i = 0; i < params.size(); i++)
			{
				HeaderParam p = (HeaderParam) params.elementAt(i);
				if (!p.matchesName(param))
					sb.append("; ").append(p.getName()).append("=\"").append(p.getValue()).append('"');
			}
		}
		if (value != null && value.length() > 0)
			sb.append("; ").append(param).append("=\"").append(value).append('"');
		return sb.toString();
	}

	private static byte[] readAll(InputStream in)
	{
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try
		{
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0; )
				buf.write(b, 0, n);
		}
		catch (IOException e)
		{
			throw new ApiException(e, 1224, "Cannot read the part content: " + e.getMessage());
		}
		return buf.toByteArray();
	}

	private static byte[] readFile(String path)
	{
		try
		{
			FileInputStream in = new FileInputStream(path);
			try
			{
				return readAll(in);
			}
			finally
			{
				in.close();
			}
		}
		catch (IOException e)
		{
			throw new ApiException(e, 1224, "Cannot read the part file: " + e.getMessage());
		}
	}
}
