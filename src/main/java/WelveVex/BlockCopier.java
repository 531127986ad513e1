package WelveVex;

/**
 * Copies data from a buffer into specified array of bytes.
 */
class BlockCopier
{
	/**
	 * Holds the loaded bytes; offset marks how much of them has already been handed to onChunk.
	 */
	private TextBuffer buffer = new TextBuffer();
	private int remaining;
	private int offset;

	/**
	 * Creates a new instance of BlockCopier
	 */
	public BlockCopier()
	{
		reset();
	}

	public boolean isDone()
	{
		return remaining == 0;
	}

	public void reset()
	{
		buffer.clear();
		remaining = 0;
		offset = 0;
	}

	public void setLength(int length)
	{
		remaining = length;
	}

	/**
	 * Returns how many input bytes were consumed. Blocks are emitted through onChunk only once
	 * fully buffered.
	 */
	public int consume(byte[] buf , int offs , int len)
	{
		int newOffs = offs;
		int lenCopied;
		buffer.load(java.util.Arrays.copyOfRange(buf , offs , offs + len) , len);
		while (remaining > 0 && len > 0)
		{
			lenCopied = buffer.size() - offset;
			if (remaining > lenCopied)
			{
				// Too little for a whole block: all input counts as consumed and nothing is
				// emitted.
				newOffs += len; // Indicates the data was consumed
				lenCopied = 0; // Not even wanted a partial copy
				break;
			}
			// Consumes just the part of the input needed to complete the block.
			lenCopied = len + remaining + offset - buffer.size();
			newOffs += lenCopied;
			len -= lenCopied;
			lenCopied = remaining; /// Size is OK for this copy.
			// onChunk sets the length of the next block (setLength); remaining is left to it.
			onChunk(buffer.getBytes() , offset , lenCopied);
			offset += lenCopied;
		}
		return newOffs - offs;
	}

	/**
	 * Here a new block has been read.
	 */
	public void onChunk(byte[] bytes , int offset , int length)
	{
	}
}
