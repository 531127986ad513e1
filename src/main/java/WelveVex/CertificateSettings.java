package WelveVex;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The EDI document a GISB transmission carries: its data, or the file or stream to read it from,
 * its format ("X12", "EDIFACT", ...), the file name it is sent under, and where received data is
 * written.
 */
public class CertificateSettings
{
	private static final byte[] EMPTY = new byte[0];

	private byte[] data = EMPTY;
	private String format = "";
	private String fileName = "";
	private String inputFile = "";
	private String name = "";
	private InputStream inputStream = null;
	private OutputStream outputStream = null;

	public CertificateSettings()
	{
	}

	public CertificateSettings(byte[] data, String format)
	{
		setData(data);
		setFormat(format);
	}

	/**
	 * Data read from the file when it is sent; the file's name is the name it is sent under.
	 */
	public CertificateSettings(String inputFile, String format)
	{
		setInputFile(inputFile);
		setFormat(format);
	}

	public byte[] getData()
	{
		return data;
	}

	public void setData(byte[] value)
	{
		data = value != null ? value : EMPTY;
	}

	public String getFormat()
	{
		return format;
	}

	public void setFormat(String value)
	{
		format = value != null ? value : "";
	}

	/** The file name the data is sent under; the input file's name when none is set. */
	public String getFileName()
	{
		if (fileName.length() == 0 && inputFile.length() > 0)
			return new File(inputFile).getName();
		return fileName;
	}

	public void setFileName(String value)
	{
		fileName = value != null ? value : "";
	}

	public String getInputFile()
	{
		return inputFile;
	}

	public void setInputFile(String value)
	{
		inputFile = value != null ? value : "";
	}

	public String getName()
	{
		return name;
	}

	public void setName(String value)
	{
		name = value != null ? value : "";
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
}
