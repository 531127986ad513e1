package WelveVex;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * One payload of an ebMS user message (a PartInfo): its content id reference (href), its data or
 * the file or stream it is read from, its MIME and compression types, the file name it is sent
 * under, where received data is written, and the part properties. A payload set by the user is
 * marked modified and is sent; a payload read from a message starts unmodified.
 */
public class EbmsPayload
{
	private static final byte[] EMPTY = new byte[0];

	private String href = "";
	private byte[] data = EMPTY;
	private String contentType = "";
	private String mimeType = "";
	private String compressionType = "";
	private boolean compressed = false;
	private String fileName = "";
	private String filePath = "";
	private String outputFile = "";
	private InputStream inputStream = null;
	private OutputStream outputStream = null;
	private boolean modified = true;
	private Vector properties = new Vector();

	public EbmsPayload()
	{
	}

	public EbmsPayload(byte[] data, String contentType)
	{
		setData(data);
		setContentType(contentType);
		setMimeType(contentType);
	}

	/**
	 * A payload read from the file when it is sent.
	 */
	public EbmsPayload(String filePath, String contentType)
	{
		setFilePath(filePath);
		setContentType(contentType);
		setMimeType(contentType);
	}

	/** The content id the PartInfo refers to, without "cid:"; empty for the message body. */
	public String getHref()
	{
		return href;
	}

	public void setHref(String value)
	{
		href = value != null ? value : "";
	}

	public byte[] getData()
	{
		return data;
	}

	public void setData(byte[] value)
	{
		data = value != null ? value : EMPTY;
	}

	/** True when the payload has data, a file or a stream to send. */
	public boolean hasContent()
	{
		return data.length > 0 || filePath.length() > 0 || inputStream != null;
	}

	public String getContentType()
	{
		return contentType;
	}

	public void setContentType(String value)
	{
		contentType = value != null ? value : "";
	}

	/** The MimeType part property. */
	public String getMimeType()
	{
		return mimeType;
	}

	public void setMimeType(String value)
	{
		mimeType = value != null ? value : "";
	}

	public String getCompressionType()
	{
		return compressionType;
	}

	public void setCompressionType(String value)
	{
		compressionType = value != null ? value : "";
	}

	/** Whether the payload is gzip-compressed when it is sent. */
	public boolean isCompressed()
	{
		return compressed;
	}

	public void setCompressed(boolean value)
	{
		compressed = value;
	}

	public String getFileName()
	{
		return fileName;
	}

	public void setFileName(String value)
	{
		fileName = value != null ? value : "";
	}

	/** The file the payload is read from when it is sent. */
	public String getFilePath()
	{
		return filePath;
	}

	public void setFilePath(String value)
	{
		filePath = value != null ? value : "";
	}

	/** The file received data is written to. */
	public String getOutputFile()
	{
		return outputFile;
	}

	public void setOutputFile(String value)
	{
		outputFile = value != null ? value : "";
	}

	public InputStream getInputStream()
	{
		return inputStream;
	}

	public void setInputStream(InputStream value)
	{
		inputStream = value;
	}

	public OutputStream getOutputStream()
	{
		return outputStream;
	}

	public void setOutputStream(OutputStream value)
	{
		outputStream = value;
	}

	public boolean isModified()
	{
		return modified;
	}

	public void setModified(boolean value)
	{
		modified = value;
	}

	/** The part properties other than MimeType, CompressionType and the file name, as EbmsProperty. */
	public Vector getProperties()
	{
		return properties;
	}

	public int getPropertyCount()
	{
		return properties.size();
	}

	public void addProperty(EbmsProperty property)
	{
		properties.addElement(property);
	}

	/** The CharacterSet part property of the payload; empty when it has none. */
	public String getCharset()
	{
		for (int i = 0; i < properties.size(); i++)
		{
			EbmsProperty header = (EbmsProperty) properties.elementAt(i);
			if ("CharacterSet".equalsIgnoreCase(header.getName()))
			{
				return header.getValue();
			}
		}
		return "";
	}

	/** Sets (or, with an empty value, removes) the CharacterSet part property. */
	public void setCharset(String value)
	{
		for (int i = properties.size() - 1; i >= 0; i--)
		{
			if ("CharacterSet".equalsIgnoreCase(((EbmsProperty) properties.elementAt(i)).getName()))
			{
				properties.removeElementAt(i);
			}
		}
		if (value != null && value.length() > 0)
		{
			properties.addElement(new EbmsProperty("CharacterSet", value));
		}
	}

	/** The number of bytes of the data. */
	public int getSize()
	{
		return data.length;
	}

	/** Cuts the data to the given number of bytes, or pads it with zero bytes up to it. */
	public void setSize(int value)
	{
		data = java.util.Arrays.copyOf(data, Math.max(0, value));
	}

	/** 1 when the payload is sent with the next message (see isModified), 0 when it was read from one. */
	public int getFlag()
	{
		return modified ? 1 : 0;
	}

	public void setFlag(int value)
	{
		modified = value != 0;
	}
}
