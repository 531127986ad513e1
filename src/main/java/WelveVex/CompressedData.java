/*
 * Holds a packet with tag 8 whose body is an algorithm byte followed by the data bytes. compress
 * packs a whole buffer into data, and writeHeader unpacks data into a target buffer. fillBuffer
 * and flushBuffer let the inherited chunked stream read or write through the same algorithm
 * streams; these are built on first use and kept in inputStream and outputStream. prepareHeader
 * closes the write stream to end the compressed output. Read failures raise SqlException code 132
 * and write failures code 133.
 */
package WelveVex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Algorithm byte 0 stores data as is, 1 is ZIP (raw Deflate), 2 is ZLIB and 3 is BZip2. The default
 * is 1 at level 4.
 */
public class CompressedData extends ChunkedBufferedStream
{
	/**
	 * Read through readChunkHeader, which runs parseIfReady first, so a parsed body's algorithm
	 * byte replaces the constructor default of 1.
	 */
	private byte algorithm;
	private TextBuffer data = new TextBuffer();
	private int level;

	public CompressedData()
	{
		setTag(8);
		algorithm = 1;
		level = 4;
		inputStream = null;
		outputStream = null;
	}

	public byte readChunkHeader()
	{
		parseIfReady();
		return algorithm;
	}

	public void setAlgorithm(byte value)
	{
		// The body is reset only on an actual change, so setting the same algorithm again keeps
		// the current data.
		if (algorithm != value)
		{
			algorithm = value;
			resetBody();
		}
	}

	public byte[] getData()
	{
		parseIfReady();
		return data.getBytes();
	}

	public int getDataLength()
	{
		parseIfReady();
		return data.getLength();
	}

	public void setData(byte[] bytes, int length)
	{
		// Replacing the data also resets the body, the same way an algorithm change does.
		data.setBytes(bytes, length);

		resetBody();
	}

	public void setLevel(int value)
	{
		// The level is read only when a compressor is built, so an outputStream that already
		// exists keeps the level it was created with.
		level = value;
	}

	@Override
	public int getStreamType()
	{
		return 1;
	}

	public void writeHeader(TextBuffer target)
	{
		InputStream source = new ByteArrayInputStream(getData());
		try
		{
			// Algorithm 0 and unknown values leave the source unwrapped, so the stored bytes are
			// copied to target as they are.
			switch (readChunkHeader())
			{
			case 1:
				source = new BlockInputStream(source);
				break;
			case 2:
				source = new ZlibInputStream(source);
				break;
			case 3:
				source = new StreamReader(source, new DecompressingReader(), 4096, 0, false);
			}

			// Reads 64 KiB at a time until read returns 0 or -1.
			byte[] chunk = new byte[65536];
			int i;

			while ((i = source.read(chunk, 0, chunk.length)) > 0)
			{
				target.append(chunk, i);
			}
		}
		catch (IOException e)
		{
			throw new SqlException(e, 132, "Decompress data failed.");
		}
	}

	public void compress(byte[] bytes, int length)
	{
		// A null array or a length of zero or less leaves the current data untouched.
		if ((bytes == null) || (length <= 0))
		{
			return;
		}

		ByteArrayOutputStream target = new ByteArrayOutputStream();

		OutputStream compressor = null;
		try
		{
			switch (readChunkHeader())
			{
			case 1:
				compressor = new PacketOutputStream(target);
				((PacketOutputStream) compressor).setSequenceId(level);
				break;
			case 2:
				compressor = new DeflateOutputStream(target);
				((DeflateOutputStream) compressor).setSequenceId(level);
				break;
			case 3:
				compressor = new Bzip2CompressingStream(target, level, null);
				break;
			// Algorithm 0 and any unknown value store the bytes uncompressed.
			default:
				setData(bytes, length);
				return;
			}

			compressor.write(bytes, 0, length);
			// close must come before toByteArray so that the compressor writes its remaining
			// output into target.
			compressor.close();
			byte[] compressed = target.toByteArray();
			setData(compressed, compressed.length);
		}
		catch (IOException e)
		{
			throw new SqlException(e, 133, "Decompress data failed.");
		}
	}

	OutputStream outputStream = null;
	InputStream inputStream = null;

	@Override
	protected void fillBuffer()
	{
		try
		{
			// The decompressing stream is built once, on the first fill, from the algorithm in
			// force at that time. A later setAlgorithm does not rebuild it.
			if (inputStream == null)
			{
				CompressedDataInputStream source = new CompressedDataInputStream(this);
				switch (readChunkHeader())
				{
				case 0:
					inputStream = source;
					break;
				case 1:
					inputStream = new BlockInputStream(source);
					break;
				case 2:
					inputStream = new ZlibInputStream(source);
					break;
				case 3:
					inputStream = new StreamReader(source, new DecompressingReader(), 4096, 0, false);
					break;
				default:
					throw new SqlException(132, "Unsupported compression algorithm.");
				}
			}

			bufferPos = 0;
			bufferLen = 0;
			// At most 131072 bytes are read per fill. A read of 0 or -1 leaves bufferLen at 0,
			// which means an empty buffer.
			int i = inputStream.read(buffer, 0, 131072);
			if (i > 0)
			{
				bufferLen = i;
			}
		}
		catch (IOException e)
		{
			throw new SqlException(e, 132, "Decompress data failed.");
		}
	}

	@Override
	protected void flushBuffer()
	{
		try
		{
			// As with reading, the compressing chain is built once on the first flush and wraps a
			// CompressedDataOutputStream on this packet.
			if (outputStream == null)
			{
				CompressedDataOutputStream target = new CompressedDataOutputStream(this);
				switch (readChunkHeader())
				{
				case 0:
					outputStream = target;
					break;
				case 1:
					outputStream = new PacketOutputStream(target);
					((PacketOutputStream) outputStream).setSequenceId(level);
					break;
				case 2:
					outputStream = new DeflateOutputStream(target);
					((DeflateOutputStream) outputStream).setSequenceId(level);
					break;
				case 3:
					outputStream = new Bzip2CompressingStream(target, level, null);
					break;
				default:
					throw new SqlException(133, "Unsupported compression algorithm.");
				}
			}
			outputStream.write(buffer, 0, bufferLen);
			// Clearing bufferLen lets the inherited buffer fill again from the start.
			bufferLen = 0;
		}
		catch (IOException e)
		{
			throw new SqlException(e, 133, "Decompress data failed.");
		}
	}

	@Override
	protected void prepareHeader()
	{
		try
		{
			outputStream.close();
		}
		catch (IOException e)
		{
			throw new SqlException(e, 133, "Decompress data failed.");
		}
	}

	@Override
	protected void writeContent(TextBuffer target) throws SqlException
	{
		writeUnsigned(target, algorithm, 1);
		// With streamed output only the algorithm byte is written here. Otherwise the stored data
		// must be non-empty, or error 131 is raised.
		if (hasOutput())
		{
			return;
		}
		if (data.getLength() <= 0)
		{
			throw new SqlException(131, PgpUtil.getErrorMessage(131));
		}
		target.append(data.getBytes(), data.getLength());
	}

	@Override
	protected void parseContent() throws SqlException
	{
		// One unsigned byte gives the algorithm, and the remaining body is read into the cleared
		// data buffer with a length of -1.
		algorithm = (byte) readUnsigned(1);
		data.clear();
		readBytes(data, -1);
	}

	@Override
	public String toString()
	{
		// The parent's toString is called for what it puts into output; its return value is
		// ignored and output is extended below.
		super.toString();
		output.append("\r\n\tCompression Algorithm: ");
		output.append(PgpUtil.getCompressionName(readChunkHeader()));
		output.append("\r\n\tCompressed Data: ");
		// Streamed data has no stored bytes to show, so a placeholder is printed, with the limit
		// when there is a downstream.
		if ((hasDownstream()) || (hasOutput()))
		{
			output.append("[Dynamic Data]");
			if (hasDownstream())
			{
				output.append(", len = ");
				output.append(getLimit());
			}
		}
		else
		{
			PgpUtil.appendEncodedTime(getData(), getDataLength(), output);
		}
		return output.toString();
	}
}
