/*
 * Wraps a CompressionStream engine behind a codec API: settings, input and stream wrapping go to
 * the engine, and each method after the constructor that catches an ApiException rethrows it as a
 * ConnectionClosedException, which the signatures show to be unchecked. The codec passes itself to
 * the engine as its byte sink, so output and log callbacks return through writeBytes, writeRaw and
 * logMessage. They are forwarded to the listener, or dropped while it is null. Mode values 0, 1
 * and 2 back both the numeric strategy and the DEFLATE, ZLIB and GZIP names.
 */
package WelveVex;

import java.io.InputStream;
import java.io.OutputStream;

public class CompressionCodec implements ByteSink11
{
	public static final int DEFLATE_MODE = 0;
	public static final int ZLIB_MODE = 1;
	public static final int GZIP_MODE = 2;

	private CompressionStream engine = null;
	private ByteSink11 listener = null;

	public CompressionCodec()
	{
		this(null);
	}

	public CompressionCodec(ByteSink11 listener)
	{
		this(listener, null);
	}

	/**
	 * The owner defaults to the codec itself. The initializing flag stays set while the defaults
	 * are applied: inactive, no header, level 4, empty input and mode 0 (DEFLATE). An ApiException
	 * during this setup is swallowed, leaving whichever defaults were applied before it.
	 */
	public CompressionCodec(ByteSink11 listener, Object owner)
	{
		this.listener = listener;

		try
		{
			engine = new CompressionStream(this, (owner == null ? this : owner));
			engine.initializing = true;

			engine.setActive(false);
			engine.setNoHeader(true);
			engine.setLevel(4);
			engine.setInput(new byte[0]);
			engine.setMode(0);
		}
		catch (ApiException e)
			{ }

		engine.initializing = false;
	}

	public void setListener(ByteSink11 value)
	{
		listener = value;
	}

	public boolean isNoWrap()
	{
		return engine.isNoHeader();
	}

	public void setNoWrap(boolean value)
	{
		try
			{ engine.setNoHeader(value); }
		catch (ApiException e)
			{ throw new ConnectionClosedException(e); }
	}

	public int getLevel()
	{
		return engine.getLevel();
	}

	public void setLevel(int value)
	{
		try
			{ engine.setLevel(value); }
		catch (ApiException e)
			{ throw new ConnectionClosedException(e); }
	}

	public byte[] getDictionary()
	{
		return engine.getInput();
	}

	public void setDictionary(byte[] value)
	{
		// The array is cloned, so later edits to the caller's array do not reach the engine; null
		// is passed on as null.
		try
			{ engine.setInput((value == null ? null : (value.clone()))); }
		catch (ApiException e)
			{ throw new ConnectionClosedException(e); }
	}

	public void setInput(byte buffer[], int offset, int length)
	{
		// The engine receives the array that StringUtil.copySlice builds from offset and length,
		// not the caller's buffer itself.
		try
			{ engine.setInput(StringUtil.copySlice(buffer, offset, length)); }
		catch (ApiException e)
			{ throw new ConnectionClosedException(e); }
	}

	public void setInputString(String value)
	{
		// The string is turned into bytes with the engine encoder's current encoding, so changing
		// that encoding changes the bytes handed over.
		try
			{ engine.setInput(StringUtil.getBytesCharset(value, engine.encoder.getEncoding())); }
		catch (ApiException e)
			{ throw new ConnectionClosedException(e); }
	}

	public byte[] getBuffer()
	{
		return engine.getHistory();
	}

	public int getStrategy()
	{
		return engine.getMode();
	}

	public String getCompressionType()
	{
		try
		{
			int value = getStrategy();
			// Any mode other than 0, 1 or 2, such as 7, raises an ApiException that the catch
			// below rewraps.
			switch (value)
			{
				case DEFLATE_MODE:
					return("DEFLATE");

				case ZLIB_MODE:
					return("ZLIB");

				case GZIP_MODE:
					return("GZIP");

				default:
					throw new ApiException("The Enum value '" + value + "' is invalid.");
			}	
		}	
		catch (ApiException e)
			{ throw new ConnectionClosedException(e); }
	}

	public void setStrategy(int value)
	{
		try
			{ engine.setMode(value); }
		catch (ApiException e)
			{ throw new ConnectionClosedException(e); }
	}

	public void setCompressionType(String value)
	{
		try
		{
			if (value == null)
				throw new ApiException("The Enum string value can't be null.");

			// Names match ignoring case, so "gzip" selects GZIP_MODE (2). A null or unknown name
			// throws an ApiException that reaches the catch below.
			if (value.equalsIgnoreCase("DEFLATE"))
				setStrategy(DEFLATE_MODE);
			else if (value.equalsIgnoreCase("ZLIB"))
				setStrategy(ZLIB_MODE);
			else if (value.equalsIgnoreCase("GZIP"))
				setStrategy(GZIP_MODE);
			else
				throw new ApiException("The Enum string value '" + value + "' is invalid.");
		}
		catch (ApiException e)
			{ throw new ConnectionClosedException(e); }
	}

	public void setFlushOnWrite(boolean value)
	{
		try
			{ engine.setFlushOnWrite(value); }
		catch (ApiException e)
			{ throw new ConnectionClosedException(e); }
	}

	public void finish()
	{
		try
			{ engine.finishWithHistory(); }
		catch (ApiException e)
			{ throw new ConnectionClosedException(e); }
	}

	public String translate(String value)
	{
		try
			{ return(engine.config(value)); }
		catch (ApiException e)
			{ throw new ConnectionClosedException(e); }
	}

	public void reset()
	{
		try
			{ engine.reset(); }
		catch (ApiException e)
			{ throw new ConnectionClosedException(e); }
	}

	public void flush()
	{
		try
			{ engine.flush(false); }
		catch (ApiException e)
			{ throw new ConnectionClosedException(e); }
	}

	public OutputStream wrapOutput(OutputStream value)
	{
		try
			{ return(engine.compress(value)); }
		catch (ApiException e)
			{ throw new ConnectionClosedException(e); }
	}

	public InputStream wrapInput(InputStream value)
	{
		try
			{ return(engine.decompress(value)); }
		catch (ApiException e)
			{ throw new ConnectionClosedException(e); }
	}

	public void endStream()
	{
		try
			{ engine.inflateWithHistory(); }
		catch (ApiException e)
			{ throw new ConnectionClosedException(e); }
	}

	public void dispose()
	{
		try
		{
			if (engine != null)
				engine.dispose();
		}
		catch (ApiException e)
			{ throw new ConnectionClosedException(e); }
	}

	@Override
	public void writeBytes(byte[] buffer)
	{
		if (listener != null)
			listener.writeBytes(buffer);
	}

	@Override
	public void writeRaw(byte[] buffer)
	{
		if (listener != null)
			listener.writeRaw(buffer);
	}

	@Override
	public void logMessage(int level, String value)
	{
		if (listener != null)
			listener.logMessage(level, value);
	}
}
