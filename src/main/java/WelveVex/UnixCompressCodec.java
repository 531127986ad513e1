package WelveVex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codes the Unix compress (.Z) format: the magic bytes 0x1F 0x9D, a byte with the largest code
 * width and the block mode flag (0x80), then LZW codes of 9 up to 16 bits, low bit first. Codes
 * go in groups of eight; when the width changes or the table is cleared (code 256 in block mode),
 * the rest of the current group is padding.
 *
 * The output goes to out; when out is null the listener gets it as data events instead. The
 * percentage in those events is the input read so far of totalSize (0 while that is unknown).
 */
final class UnixCompressCodec
{
	private static final int MAGIC1 = 0x1F;
	private static final int MAGIC2 = 0x9D;
	private static final int BLOCK_MODE = 0x80;
	private static final int BITS_MASK = 0x1F;
	private static final int INIT_BITS = 9;
	private static final int MAX_BITS = 16;
	private static final int CLEAR = 256;
	private static final int FIRST = 257;

	private static final int HASH_SIZE = 1 << 17;

	private UnixCompressCodec()
	{
	}

	public static void compress(InputStream in, OutputStream out, ProgressListener3 listener, long totalSize) throws IOException
	{
		Sink sink = new Sink(out, listener, totalSize);
		sink.writeByte(MAGIC1);
		sink.writeByte(MAGIC2);
		sink.writeByte(MAX_BITS | BLOCK_MODE);

		int maxMaxCode = 1 << MAX_BITS;
		// open addressing: keys hold (byte << 16 | prefix code) + 1, 0 is a free slot
		int[] keys = new int[HASH_SIZE];
		int[] codes = new int[HASH_SIZE];

		CodeWriter writer = new CodeWriter(sink);
		int freeEnt = FIRST;
		int ent = -1;
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer, 0, buffer.length)) > 0)
		{
			sink.bytesIn += n;
			for (int i = 0; i < n; i++)
			{
				int c = buffer[i] & 0xFF;
				if (ent == -1)
				{
					ent = c;
					continue;
				}
				int key = ((c << 16) | ent) + 1;
				int slot = (key * 0x9E3779B1) >>> 15;
				while (keys[slot] != 0 && keys[slot] != key)
				{
					slot = (slot + 1) & (HASH_SIZE - 1);
				}
				if (keys[slot] == key)
				{
					ent = codes[slot];
					continue;
				}
				writer.output(ent, freeEnt, false);
				if (freeEnt < maxMaxCode)
				{
					keys[slot] = key;
					codes[slot] = freeEnt++;
				}
				else
				{
					// the table is full: start a new one
					java.util.Arrays.fill(keys, 0);
					freeEnt = FIRST;
					writer.output(CLEAR, freeEnt, true);
				}
				ent = c;
			}
		}
		if (ent != -1)
		{
			writer.output(ent, freeEnt, false);
		}
		writer.finish();
		sink.flush();
	}

	public static void decompress(InputStream in, OutputStream out, ProgressListener3 listener, long totalSize) throws IOException
	{
		Sink sink = new Sink(out, listener, totalSize);
		CountingInput input = new CountingInput(in, sink);
		int b1 = input.read();
		int b2 = input.read();
		int flags = input.read();
		if (b1 != MAGIC1 || b2 != MAGIC2 || flags == -1)
		{
			throw new SqlException(101, "Invalid compress header.");
		}
		int maxBits = flags & BITS_MASK;
		boolean blockMode = (flags & BLOCK_MODE) != 0;
		if (maxBits < INIT_BITS || maxBits > MAX_BITS)
		{
			throw new SqlException(101, "Unsupported compress code width: " + maxBits + ".");
		}
		int maxMaxCode = 1 << maxBits;

		int[] prefix = new int[maxMaxCode];
		byte[] suffix = new byte[maxMaxCode];
		for (int i = 0; i < 256; i++)
		{
			suffix[i] = (byte)i;
		}
		byte[] stack = new byte[maxMaxCode + 1];

		int nBits = INIT_BITS;
		int maxCode = (nBits == maxBits) ? maxMaxCode : (1 << nBits) - 1;
		int freeEnt = blockMode ? FIRST : 256;
		int oldCode = -1;
		int finChar = 0;
		byte[] group = new byte[MAX_BITS];

		while (true)
		{
			int got = input.readGroup(group, nBits);
			if (got == 0)
			{
				break;
			}
			int count = (got * 8) / nBits;
			for (int k = 0; k < count; k++)
			{
				int code = readCode(group, k * nBits, nBits);
				if (oldCode == -1)
				{
					if (code >= 256)
					{
						throw new SqlException(101, "Invalid compress data.");
					}
					finChar = code;
					oldCode = code;
					sink.writeByte(code);
					continue;
				}
				if (code == CLEAR && blockMode)
				{
					// the rest of the group is padding
					freeEnt = FIRST;
					oldCode = -1;
					nBits = INIT_BITS;
					maxCode = (nBits == maxBits) ? maxMaxCode : (1 << nBits) - 1;
					break;
				}
				int inCode = code;
				int sp = 0;
				if (code >= freeEnt)
				{
					// the code being defined now: the previous string and its own first byte
					if (code > freeEnt)
					{
						throw new SqlException(101, "Invalid compress data.");
					}
					stack[sp++] = (byte)finChar;
					code = oldCode;
				}
				while (code >= 256)
				{
					stack[sp++] = suffix[code];
					code = prefix[code];
				}
				finChar = suffix[code] & 0xFF;
				stack[sp++] = (byte)finChar;
				while (sp > 0)
				{
					sink.writeByte(stack[--sp] & 0xFF);
				}
				if (freeEnt < maxMaxCode)
				{
					prefix[freeEnt] = oldCode;
					suffix[freeEnt] = (byte)finChar;
					freeEnt++;
				}
				oldCode = inCode;
				if (freeEnt > maxCode)
				{
					// wider codes start with the next group
					nBits++;
					maxCode = (nBits == maxBits) ? maxMaxCode : (1 << nBits) - 1;
					break;
				}
			}
		}
		sink.flush();
	}

	// nBits bits from bit position pos of group, low bit first
	private static int readCode(byte[] group, int pos, int nBits)
	{
		int value = 0;
		for (int i = 0; i < nBits; i++)
		{
			int bit = pos + i;
			if ((group[bit >> 3] & (1 << (bit & 7))) != 0)
			{
				value |= 1 << i;
			}
		}
		return value;
	}

	/**
	 * Packs codes into groups of eight. A group is written when full, and also, padded, when the
	 * width grows or the table is cleared.
	 */
	private static final class CodeWriter
	{
		private final Sink sink;
		private final byte[] group = new byte[MAX_BITS];
		private int offset = 0;
		private int nBits = INIT_BITS;
		private int maxCode = (1 << INIT_BITS) - 1;

		CodeWriter(Sink sink)
		{
			this.sink = sink;
		}

		void output(int code, int freeEnt, boolean clear) throws IOException
		{
			for (int i = 0; i < nBits; i++)
			{
				if ((code & (1 << i)) != 0)
				{
					int bit = offset + i;
					group[bit >> 3] |= (byte)(1 << (bit & 7));
				}
			}
			offset += nBits;
			if (offset == nBits << 3)
			{
				writeGroup(nBits);
			}
			if (freeEnt > maxCode || clear)
			{
				if (offset > 0)
				{
					writeGroup(nBits);
				}
				if (clear)
				{
					nBits = INIT_BITS;
				}
				else
				{
					nBits++;
				}
				maxCode = (nBits == MAX_BITS) ? (1 << MAX_BITS) : (1 << nBits) - 1;
			}
		}

		void finish() throws IOException
		{
			if (offset > 0)
			{
				writeGroup((offset + 7) >> 3);
			}
		}

		private void writeGroup(int length) throws IOException
		{
			for (int i = 0; i < length; i++)
			{
				sink.writeByte(group[i] & 0xFF);
			}
			java.util.Arrays.fill(group, (byte)0);
			offset = 0;
		}
	}

	/**
	 * Reads the input and counts it for the progress of the data events.
	 */
	private static final class CountingInput
	{
		private final InputStream in;
		private final Sink sink;

		CountingInput(InputStream in, Sink sink)
		{
			this.in = in;
			this.sink = sink;
		}

		int read() throws IOException
		{
			int b = in.read();
			if (b != -1)
			{
				sink.bytesIn++;
			}
			return b;
		}

		// fills length bytes of group, fewer only at the end of the input
		int readGroup(byte[] group, int length) throws IOException
		{
			int got = 0;
			while (got < length)
			{
				int n = in.read(group, got, length - got);
				if (n <= 0)
				{
					break;
				}
				got += n;
			}
			sink.bytesIn += got;
			return got;
		}
	}

	/**
	 * Collects the output and hands it on in blocks, to the stream or to the listener.
	 */
	private static final class Sink
	{
		private final OutputStream out;
		private final ProgressListener3 listener;
		private final long totalSize;
		private final byte[] buffer = new byte[65536];
		private int length = 0;
		long bytesIn = 0;

		Sink(OutputStream out, ProgressListener3 listener, long totalSize)
		{
			this.out = out;
			this.listener = listener;
			this.totalSize = totalSize;
		}

		void writeByte(int b) throws IOException
		{
			if (length == buffer.length)
			{
				flush();
			}
			buffer[length++] = (byte)b;
		}

		void flush() throws IOException
		{
			if (length == 0)
			{
				return;
			}
			if (out != null)
			{
				out.write(buffer, 0, length);
			}
			else if (listener != null)
			{
				byte[] chunk = new byte[length];
				System.arraycopy(buffer, 0, chunk, 0, length);
				int percent = totalSize > 0 ? (int)(bytesIn * 100 / totalSize) : 0;
				listener.onFileData(chunk, "", bytesIn, percent);
			}
			length = 0;
		}
	}
}
