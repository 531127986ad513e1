/*
 * Decodes LZMA data by copying from the stream taken from the out link into the stream taken from
 * the in link, passing the in link's size as the length. Both links must be set before process
 * runs, because the streams are captured only in the link setters.
 */
package WelveVex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the input link stream to the output link stream through a RawLzmaDecoder, applying any
 * settings given.
 */
class LzmaDecodingCoder extends Coder
{
	private InputStream inputStream;
	private OutputStream outputStream;

	private byte settings[];

	public LzmaDecodingCoder()
	{
		super(196865L);
	}

	@Override
	public void process() throws ApiException
	{
		getOutLink(0).getLength();
		long inLength = getInLink(0).getSize();

		try
		{
			RawLzmaDecoder coder = new RawLzmaDecoder();

			// A null or empty settings array leaves the decoder's settings untouched.
			if (settings != null && settings.length > 0)
				coder.setSettings(settings);

		  	coder.copy(inputStream, outputStream, inLength);
		}
		catch (IOException ex)
		{
			// I/O failures are wrapped so that process only throws ApiException.
			throw new ApiException(ex);
		}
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
		// The input stream comes from the out link, the reverse of the stream direction.
		inputStream = link.getInputStream();
	}

	@Override
	public void setInLink(int index, SinkStream link) throws ApiException
	{
		super.setInLink(index, link);
		outputStream = link.getOutputStream();
	}
}
