package WelveVex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.tukaani.xz.LZMA2InputStream;

/**
 * Reads the LZMA2 stream of the out link and writes the decoded bytes to the in link. The one
 * property byte set through setSettings gives the dictionary size.
 */
class Lzma2Decoder extends Coder
{
	private InputStream inputStream;
	private OutputStream outputStream;

	private byte settings[];

	public Lzma2Decoder()
	{
		super(33L);
	}

	@Override
	public void process() throws ApiException
	{
		try
		{
			InputStream decoder = new LZMA2InputStream(inputStream, getDictionarySize());
			byte[] buffer = new byte[65536];
			int bytesRead;
			// The LZMA2 stream ends with its own end marker, after which the decoder returns -1.
			while ((bytesRead = decoder.read(buffer, 0, buffer.length)) > 0)
			{
				outputStream.write(buffer, 0, bytesRead);
			}
			outputStream.flush();
		}
		catch (IOException ex)
		{
			throw new ApiException(ex);
		}
	}

	/**
	 * The property byte holds the dictionary size as (2 | (bits & 1)) << (bits / 2 + 11), where
	 * 40 means 4 GiB - 1; sizes beyond what the decoder can hold are capped at its maximum.
	 */
	private int getDictionarySize() throws ApiException
	{
		if (settings == null || settings.length < 1)
			throw new ApiException("LZMA2 properties are missing.");
		int bits = settings[0] & 0xFF;
		if (bits > 40)
			throw new ApiException("Unsupported LZMA2 dictionary size property: " + bits);
		long dictionarySize = (bits == 40) ? 0xFFFFFFFFL : (2L | (bits & 1)) << (bits / 2 + 11);
		return (int)Math.min(dictionarySize, LZMA2InputStream.DICT_SIZE_MAX);
	}

	@Override
	public byte[] getSettings()
	{
		if (settings != null)
			return settings;
		return new byte[0];
	}

	@Override
	public void setSettings(byte[] settings)
	{
		this.settings = settings;
	}

	@Override
	public void setOutLink(int index, SeekableInput link) throws ApiException
	{
		super.setOutLink(index, link);
		// The out link supplies the stream that process() reads from.
		inputStream = link.getInputStream();
	}

	@Override
	public void setInLink(int index, SinkStream link) throws ApiException
	{
		super.setInLink(index, link);
		// The in link supplies the stream that process() writes to.
		outputStream = link.getOutputStream();
	}
}
