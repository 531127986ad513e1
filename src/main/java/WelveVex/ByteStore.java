package WelveVex;

import java.io.File;
import java.nio.charset.Charset;

/**
 * Growable byte buffer; only the first count bytes of data are content, the rest is spare room
 * that getData and getBuffer also expose.
 */
public class ByteStore {
	public static final byte[] EMPTY = new byte[0];
	
	private String encoding = "utf-8";
	private byte[] data;
	private int count;
	private int capacity;
	private int mark; // Useful to mark a certain position.
	
	// Masks of UTF-8 lead bytes for sequences of two to six bytes.
	private static byte[] UTF8_LEAD_MASKS = {
		(byte)(0xc0), (byte)(0xe0), (byte)(0xf0), (byte)(0xf8), (byte)(0xfc),
	};
	
	/** Default constructor. */
	public ByteStore() {
		this.data = new byte[256];
		// A capacity of -1 means clear() never reallocates; only the int constructor sets a real
		// capacity.
		this.capacity = -1;
	}
	
	public ByteStore(String s) throws DatabaseException {
		this(StringUtil2.toBytes(s));
	}
	
	public ByteStore(byte[] b) {
		this(b, 0, b.length);
	}
	
	public ByteStore(byte[] b, int off, int len) {
		this.data = new byte[256];
		this.capacity = -1;
		set(b, off, len);
	}
	
	/**
	 * Constructs an empty ByteStore with a set initial internal buffer size.
	 *
	 * @param initialBufferSize the buffer size, also restored by clear()
	 */
	public ByteStore(int initialBufferSize) {
		this.data = new byte[initialBufferSize];
		this.capacity = initialBufferSize;
	}
	
	/**
	 * Returns the marked position.
	 */
	public int getMark() {
		return this.mark;
	}
	
	public void setMark(int newMark) {
		this.mark = newMark;
	}
	
	/**
	 * Returns how many bytes are stored in this ByteStore.
	 */
	public int getCount() {
		return this.count;
	}
	
	/**
	 * If you know what you are doing, you can alter the count manually.
	 */
	public void setCount(int newCount) {
		this.count = newCount;
	}
	
	public byte[] getData() {
		return this.data;
	}
	
	public void setData(byte[] newData) {
		this.data = newData;
	}
	
	/**
	 * Manually set the character encoding used by this ByteStore.
	 */
	public ByteStore setEncoding(String newEncoding) {
		this.encoding = newEncoding;
		return this;
	}
	
	/**
	 * Reset to an empty state.
	 */
	public void clear() {
		this.count = 0;
		
		// Reallocates only when a fixed capacity was given and the buffer has since grown or been
		// replaced, so clear() shrinks it back to that size.
		if (this.capacity != -1 && this.data.length != this.capacity) {
			this.data = new byte[this.capacity];
		}
	}
	
	/**
	 * Set the byte buffer such that the contents overwrite any existing contents.
	 */
	public ByteStore set(byte[] b, int off, int len) {
		// Check the size of the internal buffer.
		if (this.data.length > len) {
			// Just stomp what is there, buffer is large enough for new content.
			System.arraycopy(b, off, this.data, 0, len);
		} else {
			// Otherwise, drop the old buffer.
			this.data = subArray(b, off, len);
		}
		// count is len even when subArray clamped a short source, so count can exceed the bytes
		// actually copied.
		this.count = len;
		return this;
	}
	
	public ByteStore set(byte[] b, int len) {
		return set(b, 0, len);
	}
	
	public ByteStore set(byte[] b) {
		return set(b, b.length);
	}
	
	public ByteStore setText(String s) throws DatabaseException {
		return set(StringUtil2.encode(s, this.encoding));
	}
	
	public ByteStore write(byte[] b) throws DatabaseException {
		// An empty store overwrites instead of appending, which can reuse or replace the buffer
		// rather than grow it.
		if (this.count == 0) {
			return set(b);
		}
		return append(b);
	}
	
	public ByteStore write(byte[] b, int off, int len) throws DatabaseException {
		if (this.count == 0) {
			return set(b, off, len);
		}
		return append(b, off, off + len);
	}
	
	/**
	 * Append a ByteStore to this ByteStore.
	 *
	 * @param bs the ByteStore whose contents are appended
	 *
	 * @throws DatabaseException
	 */
	public ByteStore append(ByteStore bs) throws DatabaseException {
		append(bs.toByteArray());
		return this;
	}
	
	public ByteStore append(String s) throws DatabaseException {
		return append(StringUtil2.encode(s, this.encoding));
	}
	
	public ByteStore append(byte[] b) throws DatabaseException {
		return append(b, 0, b.length);
	}
	
	public ByteStore append(byte[] b, int off, int len) throws DatabaseException {
		if (b != null) {
			// len is treated as an end offset here: append(b, 2, 5) copies 3 bytes, b[2] to b[4].
			// Callers passing a true length with a nonzero off get fewer bytes.
			len = len - off;
			
			ensureCapacity(len);
			System.arraycopy(b, off, this.data, this.count, len);
			this.count += len;
		}
		return this;
	}
	
	public ByteStore appendByte(byte b) throws EngineException2 {
		ensureCapacity(1);
		// Safe to index because ensureCapacity(1) has guaranteed data.length is at least count +
		// 1.
		this.data[this.count++] = b;
		return this;
	}
	
	public ByteStore delete(int begOff, int endOff) {
		// Invalid or empty ranges are ignored silently rather than throwing.
		if (0 <= begOff && begOff < endOff && endOff <= this.count) {
			System.arraycopy(this.data, endOff, this.data, begOff, this.count - endOff);
			this.count -= (endOff - begOff);
		}
		return this;
	}
	
	public ByteStore truncate(int offset) {
		// An offset at or past count does nothing, because delete requires begOff < endOff.
		return delete(offset, this.count);
	}
	
	public ByteStore replaceAll(byte[] oldBytes, byte[] newBytes, int start) throws DatabaseException {
		if (0 <= start && start < this.count) {
			int offset;
			// Each search restarts after the inserted bytes, so a newBytes that contains oldBytes
			// is not matched again.
			while ((offset = indexOf(oldBytes, start)) != -1) {
				// begOff is the end of the old match and endOff the end of the replacement; the
				// tail moves from begOff to endOff, left when newBytes is shorter.
				int begOff = offset + oldBytes.length;
				int endOff = offset + newBytes.length;
				
				int inc = endOff - begOff;
				
				// A negative inc when shrinking never grows the buffer, since count + inc is below
				// the current length.
				ensureCapacity(inc);
				
				System.arraycopy(this.data, begOff, this.data, endOff, this.count - begOff);
				System.arraycopy(newBytes, 0, this.data, offset, newBytes.length);
				
				start = offset + newBytes.length; // Advance search start.
				this.count += inc;
			}
		}
		return this;
	}
	
	public ByteStore replaceAll(byte[] oldBytes, byte[] newBytes) throws DatabaseException {
		return replaceAll(oldBytes, newBytes, 0);
	}
	
	// Ensures the internal buffer meets the need for more bytes.
	private void ensureCapacity(int size) throws EngineException2 {
		// Grows to the required size plus a quarter: with count 100 and size 20, the new array
		// holds 150 bytes.
		int checkSize = this.count + size;
		if (this.data.length < checkSize) {
			try {
				// Grow the buffer with some headroom and copy existing contents.
				byte[] newData = new byte[checkSize + (checkSize / 4)]; // increase by 25% of the required size.
				
				System.arraycopy(this.data, 0, newData, 0, this.count);
				
				this.data = newData;
			} catch (OutOfMemoryError error) {
				// Heap exhaustion during growth becomes a checked engine exception, and the buffer
				// is left unchanged.
				throw new EngineException2("Java heap space out of memory.");
			}
		}
	}
	
	public static boolean startsWith(byte[] b, byte[] chk) {
		if (b.length < chk.length) return false;
		
		for (int i = 0; i < chk.length; ++i) {
			if (b[i] != chk[i]) return false;
		}
		
		return true;
	}
	
	public static boolean endsWith(byte[] b, byte[] chk) {
		if (b.length < chk.length) return false;
		
		// Compares from the last byte backwards; i runs 1..chk.length so both indexes stay in
		// range.
		for (int i = 1; i <= chk.length; ++i) {
			if (b[b.length - i] != chk[chk.length - i]) return false;
		}
		
		return true;
	}
	
	public static int indexOf(byte[] src, byte[] item, int start) {
		// The callee subtracts item.length from the exclusive end, so every full-match start is
		// tried.
		return indexOf(src, item, start, src.length);
	}
	
	public static int indexOf(byte[] src, byte[] item, int fromOffset, int toLimit) {
		// toLimit is an exclusive end of the searched region; count is the first start index too
		// late for a full match. With toLimit 10 and a 3-byte item, starts 0..7 are tried.
		int count = toLimit - item.length + 1;
		
		// An empty item is never found, even though it trivially matches.
		if (item.length == 0 || count < 0) {
			return -1;
		}
		
		byte first = item[0];
		for (int i = fromOffset; i < count; ++i) {
			if (src[i] == first) { // Check first byte quickly for a match.
				int j;
				// Next, check each remaining character is as expected.
				for (j = 1; j < item.length; ++j) {
					if (src[i + j] != item[j]) {
						break;
					}
				}
				// Did the inner loop actually match all of the bytes?
				if (j == item.length) {
					return i;
				}
			}
		}
		
		return -1;
	}
	
	public static int indexOf(byte[] src, byte[] item) {
		return indexOf(src, item, 0, src.length);
	}
	
	public int indexOf(byte[] item, int start) {
		// Searches only the first count bytes, not the spare room in data.
		return indexOf(this.data, item, start, this.count);
	}
	
	public int indexOf(byte[] item, int start, int end) {
		return indexOf(this.data, item, start, end);
	}
	
	public int indexOf(byte[] item) {
		return indexOf(this.data, item, 0, this.count);
	}
	
	public static int lastIndexOf(byte[] src, byte[] item, int fromOffset, int toLImit) {
		// fromOffset is the last byte a match may cover; the scan starts item.length - 1 before it
		// and walks down to toLImit, exclusive.
		int count = fromOffset - (item.length - 1);
		
		// Unlike indexOf, an empty item is not rejected here and item[0] would throw.
		if (count < 0) return -1;
		
		byte first = item[0];
		for (int i = count; i > toLImit; --i) {
			if (src[i] == first) { // Check first byte quickly for a match.
				int j;
				// Next, check each remaining character is as expected.
				for (j = 1; j < item.length; ++j) {
					if (src[i + j] != item[j]) {
						break;
					}
				}
				// Did the inner loop actually match all of the bytes?
				if (j == item.length) {
					return i;
				}
			}
		}
		
		return -1;
	}
	
	public static int lastIndexOf(byte[] src, byte[] item) {
		return lastIndexOf(src, item, src.length - 1, -1);
	}
	
	public int lastIndexOf(byte[] item, int start) {
		return lastIndexOf(this.data, item, start, -1);
	}
	
	public int lastIndexOf(byte[] item) {
		return lastIndexOf(this.data, item, this.count - 1, -1);
	}
	
	public byte byteAt(int offset) {
		return this.data[offset];
	}
	
	public byte[] toByteArray() {
		// Returns a copy sized to count, so later writes to the store do not affect it.
		byte[] copy = new byte[this.count];
		System.arraycopy(this.data, 0, copy, 0, this.count);
		return copy;
	}
	
	public byte[] copyRange(int start, int end) {
		byte[] copy = new byte[end - start];
		System.arraycopy(this.data, start, copy, 0, end - start);
		return copy;
	}
	
	public byte[] copyFrom(int start) {
		return copyRange(start, this.count);
	}
	
	public int size() {
		return this.count;
	}
	
	public byte[] getBuffer() {
		return this.data;
	}
	
	/**
	 * Reads directly from data, so offset + length may reach past count into stale bytes.
	 */
	public String decode(int offset, int length, Charset cs) {
		return new String(this.data, offset, length, cs);
	}
	
	public static boolean equalsBytes(byte[] first, byte[] second) {
		if (first == null || second == null || first.length != second.length) {
			return false;
		}
		
		for (int i = 0; i < first.length; ++i) {
			if (first[i] != second[i]) {
				return false;
			}
		}
		
		return true;
	}
	
	public static boolean regionMatches(byte[] first, int offset, byte[] second, int off, int len) {
		if (first == null || second == null) {
			return false;
		}
		if (offset < 0) offset = 0;
		if (off < 0) off = 0;
		
		// Matches only when both arrays hold at least len bytes after their offsets.
		if ((first.length - offset) < len || (second.length - off) < len) {
			return false;
		}
		
		for (int i = 0; i < len; ++i) {
			if (first[offset + i] != second[off + i]) {
				return false;
			}
		}
		
		return true;
	}
	
	public static int indexOfAny(byte[] first, byte[][] matchList) {
		for (int i = 0; i < matchList.length; ++i) {
			if (equalsBytes(first, matchList[i])) {
				return i;
			}
		}
		
		return -1;
	}
	
	/**
	 * Clamps offset to 0..length and count to what remains, so out-of-range requests return a
	 * shorter or empty copy instead of throwing; null gives the shared EMPTY.
	 */
	public static byte[] subArray(byte[] source, int offset, int count) {
		if (source == null) {
			return EMPTY;
		}
		
		if (offset < 0) {
			offset = 0;
		} else if (offset > source.length) {
			offset = source.length;
		}
		if (count < 0) {
			count = 0;
		}
		if ((offset + count) > source.length) {
			count = source.length - offset;
		}
		
		return copyOfRange(source, offset, count);
	}
	
	private static byte[] copyOfRange(byte[] source, int offset, int count) {
		byte[] copy = new byte[count];
		System.arraycopy(source, offset, copy, 0, count);
		return copy;
	}
	
	/**
	 * Removes the complete UTF-8 characters from the start of the buffer and returns them
	 * as a String, leaving an incomplete trailing character in the buffer. This method is
	 * useful to write the ByteStore contents to an output stream without splitting UTF-8
	 * characters; the rest of a split character can be added by later calls.
	 *
	 * @throws EngineException2
	 */
	public String takeUtf8String() throws EngineException2 {
		int utf8Off = 0;
		int partialLen = 0;
		if (this.count == 0) {
			return "";
		}
		
		// Walk through the ByteStore byte array from end to beginning.
		do {
			// Scans backwards only over bytes with the high bit set, meaning non-ASCII bytes.
			byte b = this.data[this.count - 1 - utf8Off];
			// Only iterate while we see bytes with the high bit set.
			if ((b & 0x80) != 0) {
				// Compare each UTF-8 lead mask and see if this is a full UTF-8 block.
				boolean found = false;
				// Tests the longest lead mask first, so the first mask that matches gives the real
				// sequence length i + 1.
				for (int i = UTF8_LEAD_MASKS.length; i > 0; --i) {
					if ((b & UTF8_LEAD_MASKS[i - 1]) == UTF8_LEAD_MASKS[i - 1]) {
						// Keep the lead byte and its continuation bytes if the character is incomplete.
						partialLen = ((i - utf8Off) == 0) ? 0 : utf8Off + 1;
						found = true;
						break;
					}
				}
				if (found) {
					break;
				}
			} else {
				// A trailing ASCII byte ends the scan; everything is complete and partialLen stays
				// 0.
				break;
			}
			utf8Off++;
		} while (utf8Off < this.count);
		
		// Convert the non-partial UTF-8 bytes to a String.
		String s = StringUtil2.decode(this.data, 0, this.count - partialLen, "utf-8");
		
		// Drop these bytes from the internal buffer.
		delete(0, this.count - partialLen);
		
		return s;
	}
	
	@Override
	public String toString() {
		// For displaying.
		return new String(this.data, 0, this.count);
	}
	
	public String substring(int start, int end) throws DatabaseException {
		return StringUtil2.decode(this.data, start, end - start, this.encoding);
	}
	
	public String toDecodedString() throws DatabaseException {
		return StringUtil2.decode(this.data, 0, this.count, this.encoding);
	}
	
	private static void printBits(byte _byte) {
		byte mask = (byte)0x80;
		for (int i = 0; i < 8; ++i) {
			String bit = ((_byte & mask) == 0) ? "0" : "1";
			System.out.print(bit);
			// Arithmetic shift of a negative byte sign-extends, so the mask gains high bits after
			// the first shift.
			mask >>= 1;
		}
	}
	
	private static void printBytes(byte[] b) {
		for (int i = 0; i < b.length; ++i) {
			if ((b[i] & 0xc0) != 0x80) {
				System.out.println();
			}
			
			printBits(b[i]);
			System.out.print(" ");
		}
	}
	
	public static void selfTest(String[] args) {
		try {
			String file = StringUtil2.readFile("\\Dev\\acme\\ops\\oputils\\common\\AcmeByteBufferTest.txt");
			
			String[] testCases = StringUtil2.split(file, File.separator);
			
			for (int i = 0; i < testCases.length; ++i) {
				byte[] b = StringUtil2.toBytes(testCases[i]);
				
				for (int sampleLen = 0; sampleLen < b.length; ++sampleLen) {
					ByteStore bStore = new ByteStore();
					
					if (b.length < sampleLen + 1) {
						break;
					}
					
					// Now we will chop the string of bytes up into two pieces until there is only enough of
					// one byte left for a full piece.
					
					bStore.append(b, 0, b.length - sampleLen);
					
					String firstHalf = bStore.takeUtf8String();
					
					// Now loop the rest of the bytes up as well as leading byte.
					
					bStore.append(b, b.length - sampleLen, b.length);
					
					String secondHalf = bStore.takeUtf8String();
					
					if (!(firstHalf + secondHalf).equals(testCases[i])) {
						throw (new Exception("The strings did not match as expected."));
					}
				}
			}
			
			for (int i = 0; i < testCases.length; ++i) {
				byte[] b = StringUtil2.toBytes(testCases[i]);
				StringBuffer sb = new StringBuffer();
				ByteStore bStore = new ByteStore();
				for (int sampleLen = 0; sampleLen < b.length; ++sampleLen) {
					bStore.appendByte(b[sampleLen]);
					
					// Fed one byte at a time, this checks that split characters are held back
					// until complete.
					sb.append(bStore.takeUtf8String());
				}
				
				if (!sb.toString().equals(testCases[i])) {
					throw (new Exception("The strings did not match as expected."));
				}
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}
}
