package WelveVex;

/**
 * Builds a byte array with facilities for replacing bytes.
 */
class ByteBuilder3 
{
	/** Holds the byte array data. */
	private byte[] buffer;

	/** Current length of the array. */
	private int length;
	/** Name of the charset used for string conversion. */
	private String charset;
	/**
	 * Buffer size that reset goes back to after growth.
	 */
	private int capacity;

	/** Creates a new builder */
	ByteBuilder3() 
	{
		this(256);
	}

	/** Creates a new builder*/
	ByteBuilder3(String v) 
	{
		this(StringUtil.stringToPlatformBytes(v));
	}
	
	ByteBuilder3(byte[] data) 
	{
		this(data, 0, data.length);
	}

	/** Creates a new builder preassigned the range specified bounded from dataOffset and length */
	ByteBuilder3(byte[] data, int dataOffset, int length) 
	{
		// Starts from a 256-byte buffer; assignRange makes a larger copy if the data does not fit.
		this(256);
		assignRange(data, dataOffset, length);
	}
	ByteBuilder3(int initialCapacity) 
	{
		buffer = new byte[initialCapacity];
		this.capacity = initialCapacity;
	}

	/** Assign a new character set used when converting to byte buffer. */
	ByteBuilder3 setCharset(String charset) 
	{
		this.charset = charset;
		return this;
	}
	void reset() 
	{
		length = 0;
		// Drops a grown buffer so that one large payload is not held on to.
		if (buffer.length != capacity)
			// dropping off the last chunk
			buffer = new byte[capacity];
	}
	void clear()
	{
		length = 0;
	}

	void setCapacity(int newCapacity) {
		capacity = newCapacity;
		reset();
	}
	
	ByteBuilder3 assignRange(byte[] data, int dataOffset,
			int length) 
	{
		// If the current buffer object can be reused, do so.
		if (buffer.length > length) 
		{
			// Reuse data without reallocation.
			System.arraycopy(data, dataOffset, buffer, 0, length);
		} 
		else
		{
			// Since we have to allocate a new byte array, make the buffer fit.
			buffer = StringUtil.copySlice(data, dataOffset, length);
		}
		this.length = length;
		return this;
	}

	ByteBuilder3 assignPrefix(byte[] data, int length) 
	{
		return assignRange(data, 0, length);
	}
	ByteBuilder3 assign(byte[] data) 
	{
		return assignPrefix(data, data.length);
	}
	
	ByteBuilder3 assignString(String data) 
	{
		return assign(StringUtil.getBytesCharset(data, this.charset));
	}

	ByteBuilder3 assignOrAppend(byte[] data) 
	{
		// Assigning to an empty builder can reuse or replace the buffer instead of growing it.
		return length == 0 ? assign(data) : appendBytes(data);
	}

	ByteBuilder3 assignOrAppendRange(byte[] data, int dataOffset, int length) 
	{
		return this.length == 0 ? assignRange(data, dataOffset, length) : appendRange(data, dataOffset, dataOffset + length);
	}

	ByteBuilder3 appendString(String value) throws SqlException 
	{
		return appendBytes(StringUtil.getBytesCharset(value, charset));
	}
	ByteBuilder3 appendBytes(byte[] value) 
	{
		return appendRange(value, 0, value.length);
	}

	/** Appends the bytes of value from offset up to (not including) end. */
	ByteBuilder3 appendRange(byte[] value, int offset, int end) 
	{
		// A null array appends nothing.
		if (value != null) 
		{
			int count = end - offset;
			ensureCapacity(count);
			System.arraycopy(value, offset, buffer, length, count);
			
			length += count;
		}
		return this;
	}

	ByteBuilder3 appendInt(int value)
	{
		return appendBytes(StringUtil.intToMinimalBytes(value));
	}

	ByteBuilder3 appendIntPair(int value, int size) 
	{
		return appendBytes(StringUtil.intToBytes(value, size));
	}

	ByteBuilder3 appendLong(long value) 
	{
		return appendBytes(StringUtil.longToBytes(value, 8));
	}

	ByteBuilder3 appendByte(byte value) 
	{
		ensureCapacity(1);
		buffer[length++] = value;
		return this;
	}

	/** The bytes held, as a new array of the current length. */
	byte[] getBytes()
	{
		return StringUtil.copySlice(buffer, 0, length);
	}

	/**
	 * Keeps only the bytes of the last chunk appended (the end of the buffer as long as the
	 * chunk), so what came before it is not looked at again.
	 */
	ByteBuilder3 compact(byte[] lastChunk)
	{
		int keep = lastChunk == null ? 0 : Math.min(lastChunk.length, length);
		return removeRange(0, length - keep);
	}

	/** Removes the specified range within the array. */
	ByteBuilder3 removeRange(int startOffset, int endOffset) 
	{
		// Ranges that are empty, inverted or out of bounds are ignored.
		if (0 <= startOffset && startOffset < endOffset && endOffset <= length) 
		{
			System.arraycopy(buffer, endOffset, buffer, startOffset, length - endOffset);
			length -= endOffset - startOffset;
		}
		return this;
	}

	/** Removes all values from startOffset and till the length,
	 * making the buffer's length = startOffset. */
	ByteBuilder3 truncateFrom(int startOffset) 
	{
		return removeRange(startOffset, length);
	}

	/** Replaces all instances of search with replace starting at offset index. */
	ByteBuilder3 replaceFrom(byte[] search, byte[] replace, int index) 
	{
		if (0 <= index && index < length) 
		{
			while (true) 
			{
				int foundAt = findFrom(search, index);
				if (foundAt == -1)
					break;
				int srcEnd = foundAt + search.length;
				// Negative when the replacement is shorter: replacing 3 bytes with 1 gives -2, and
				// the tail moves left.
				int growAmount = (foundAt + replace.length) - srcEnd;
				ensureCapacity(growAmount);
				// The tail is moved before the replacement is written, so no bytes are
				// overwritten.
				System.arraycopy(buffer, srcEnd, buffer, srcEnd + growAmount, length - srcEnd);
				System.arraycopy(replace, 0, buffer, foundAt, replace.length);
				// The search continues after the inserted bytes, so a replacement that contains
				// search is not replaced again.
				index = foundAt + replace.length;
				length += growAmount;
			}
		}
		return this;
	}

	/** Replaces all instances of search with replace in the whole array. */
	ByteBuilder3 replaceAll(byte[] search, byte[] replace)
	{
		return replaceFrom(search, replace, 0);
	}

	/** Ensures the buffer size by the specified amount of empty room for additional inserts. */
    private void ensureCapacity(int growBy)
    {
        // Does the array have room?
        int required = this.length + growBy;
        if (buffer.length < required)
        {
            // 25% growth on reallocations.
            try
            {
                // Grows to 125% of the need: 100 required gives 125.
                byte[] bigger = new byte[required + (required / 4)];
                System.arraycopy(buffer, 0, bigger, 0, this.length);
                buffer = bigger;
            }
            catch (OutOfMemoryError e)
            {
                throw new SqlException("Java heap space out of memory.");
            }
        }
    }

	/** Determines if the array starts with the specified bytes */
	public boolean hasPrefix(byte[] prefix) 
	{
		if (length < prefix.length)
			return false;
		for (int i = 0; i < prefix.length; i++)
		{
			if (buffer[i] != prefix[i]) return false;
		}
		return true;
	}

	/** Determines if source starts with the specified prefix bytes */
	static boolean startsWith(byte[] source, byte[] prefix) 
	{
		if (source.length < prefix.length) return false;
		for (int i = 0; i < prefix.length; i++)
			if (source[i] != prefix[i]) return false;
		return true;
	}
	
	/** Determines if the array ends with the specified bytes */
	static boolean endsWith(byte[] source, byte[] suffix)
	{
		if (source.length < suffix.length)
			return false;
		for (int i = 1; i <= suffix.length; i++)
			if (source[source.length - i] != suffix[suffix.length - i])
				return false;
		return true;
	}
	
	/** Searches for the value from left to right stating with startOffset and ending with endOffset. */
	static int searchForward(byte[] array, byte[] value, int startOffset, int endOffset)
	{
		// Last start that still fits the value: end 10 and a 3-byte value give limit 8, so starts
		// 0 to 7.
		int limit = endOffset - value.length + 1;
		// An empty value is never found.
		if (value.length != 0 && limit >= 0) 
		{
			byte chr = value[0];
			for (int i = startOffset; i < limit; i++) 
			{
				if (array[i] != chr)
					continue;
				int j = 1;
				for (; j < value.length; j++) 
				{
					if (array[i + j] != value[j])
					{
						break;
					}
				}
				if (j >= value.length) return i;
			}
		}
		return -1;
	}

	/** Search for the first index of the specified bytes. */
	static int findFirst(byte[] array, byte[] value) 
	{
		return searchForward(array, value, 0, array.length);
	}

	/** Search for the first occurrence of the specified bytes, starting at the index. */
	int findFrom(byte[] value, int offset) 
	{
		return searchForward(buffer, value, offset, length);
	}

	/** Search for the first index of the specified bytes. */
	int indexOf(byte[] search) 
	{
		return searchForward(buffer, search, 0, length);
	}

	/** Searchs for the value backwards starting at the specified offset. */
	static int searchBackward(byte[] array, byte[] value, int offsetFrom, int offsetTo)
	{
		// Goes back so that a match starting at i fits before offsetFrom; offsetTo is exclusive.
		int end = offsetFrom - (value.length - 1);
		if (end < 0) return -1;
		// An empty value makes value[0] throw here.
		byte chr = value[0];
		for (int i = end; i > offsetTo; i--) 
		{
			if (array[i] != chr)
				continue;
			int j = 1;
			for (; j < value.length; j++) 
			{
				if (array[i + j] != value[j])
					break;
			}
			if (j >= value.length) return i;
		}
		return -1;
	}
	/** search for the last index of the specified bytes. */
	static int findLast(byte[] array, byte[] value) 
	{
		// A -1 limit means index 0 is checked too.
		return searchBackward(array, value, array.length - 1, -1);
	}
	/** search for the last index of the specified bytes. */
	int lastIndexOf(byte[] value) 
	{
		return searchBackward(buffer, value, length - 1, -1);
	}
	
	/** Returns the byte at the index */
	byte byteAt(int index) 
	{
		return buffer[index];
	}

	/** Returns a copy of the stored bytes */
	byte[] toByteArray()
	{
		// The copy is sized to length, not to the buffer capacity.
		byte[] data = new byte[length];
		System.arraycopy(buffer, 0, data, 0, length);
		return data;
	}

	byte[] copyRange(int start, int end) 
	{
		byte[] data = new byte[end - start];
		System.arraycopy(buffer, start, data, 0, end - start);
		return data;
	}
	byte[] copyFrom(int start) 
	{
		return copyRange(start, length);
	}
	
	/** Returns the length of the byte array*/
	int size() 
	{
		return length;
	}
	
	/** Direct access to the buffer's contents, dangerous to use unless you
	 * are strongly aware of what you are doing. */
	byte[] rawBuffer()
	{
		// Bytes past size() are stale, and the array changes after any later reallocation.
		return buffer;
	}
	
	/** Performs a byte-by-byte comparison */
	static boolean equalsBytes(byte[] a, byte[] b) 
	{
		// Two nulls are still unequal.
		if (a == null || b == null) return false;

		if (a.length != b.length) return false;

		for (int i = 0; i < a.length; i++) 
		{
			if (a[i] != b[i])
				return false;
		}
		return true;
	}

	static boolean regionMatches(byte[] s, int ofsA, byte[] b,
			int ofsB, int count) {
		// Validate arguments.
		if (s == null || b == null)
			return false;
		// Negative offsets are clamped to 0, not rejected.
		if (ofsA < 0)
			ofsA = 0;
		if (ofsB < 0)
			ofsB = 0;

		// Check if either range is out of bounds.
		if (s.length - ofsA < count || b.length - ofsB < count)
			return false;

		// Compare the requested range of bytes.
		for (int i = 0; i < count; ++i) {
			if (s[ofsA + i] != b[ofsB + i])
				return false;
		}
		return true;
	}

	/** Returns a string representation of the buffer's contents. */
	@Override
	public String toString() 
	{
		// The conversion ignores the configured charset; decode uses it.
		return StringUtil.bytesToStringRange(buffer, 0, length);
	}
	public String decodeRange(int startOffset, int endOffset) 
	{
		return StringUtil.toStringCharsetFallback(this.buffer, startOffset, endOffset - startOffset, this.charset);
	}
	public String decode() throws SqlException
	{
		return StringUtil.toStringCharsetFallback(this.buffer, 0, this.length, this.charset);
	}
}
