package WelveVex;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Writes and reads ASN.1 BER/DER elements (tag, length, contents).
 *
 * As an output, elements are written one after another into the contents. A tag set by wrap (and
 * its other names) is put around all the contents when the bytes are taken, so it applies to later
 * writes as well; wrapping again first closes the element built so far. beginSequence and
 * beginConstructed open a nested element that the matching end call closes.
 *
 * Built from bytes, it reads one element: its tag, its contents, and its children when it is
 * constructed. As a receive buffer, bytes given to append are split into the complete elements
 * they hold by hasMessage and nextMessage.
 */
class AsnOutput
{
	/** The element read: tag, length and contents. Null for an output. */
	public byte[] data;

	/** The contents written, or the bytes received. */
	private ByteArrayOutputStream out = new ByteArrayOutputStream();
	/** The tag put around the contents on output; 0 means none. */
	private int tag = 0;
	/** Whether constructed elements are written with the indefinite length form. */
	private boolean indefiniteLength = false;
	/** The nested elements opened and not yet closed: {offset in out, tag}. */
	private ArrayList<int[]> open = new ArrayList<int[]>();

	/** The children of the element read, once parsed. */
	private ArrayList<AsnOutput> children;
	/** Reading position in data (readHeader, readOid), or bytes taken from the receive buffer. */
	private int position = 0;
	private int tagByte = 0;
	private int headerLength = 0;
	private int contentLength = 0;

	public AsnOutput()
	{
	}

	public AsnOutput(byte[] data)
	{
		this.data = data == null ? new byte[0] : data;
	}

	// --------------------------------------------------------------------------//
	// Encoding
	// --------------------------------------------------------------------------//

	private static void writeHeader(ByteArrayOutputStream os, int tag, int length)
	{
		if (tag > 0xFF)
			os.write((tag >> 8) & 0xFF);
		os.write(tag & 0xFF);
		if (length < 0)
		{
			os.write(0x80);
		}
		else if (length < 0x80)
		{
			os.write(length);
		}
		else
		{
			// Long form: 0x80 | number of length bytes, then the length big-endian.
			int n = 0;
			for (int l = length; l > 0; l >>>= 8)
				n++;
			os.write(0x80 | n);
			for (int i = n - 1; i >= 0; i--)
				os.write((length >>> (8 * i)) & 0xFF);
		}
	}

	private byte[] element(int tag, byte[] content)
	{
		ByteArrayOutputStream os = new ByteArrayOutputStream(content.length + 6);
		// Only constructed elements may use the indefinite form.
		if (indefiniteLength && (tag & 0x20) != 0)
		{
			writeHeader(os, tag, -1);
			os.write(content, 0, content.length);
			os.write(0);
			os.write(0);
		}
		else
		{
			writeHeader(os, tag, content.length);
			os.write(content, 0, content.length);
		}
		return os.toByteArray();
	}

	/** Replaces the contents from offset on with one element of the given tag around them. */
	private void close(int offset, int tag)
	{
		byte[] all = out.toByteArray();
		byte[] inner = new byte[all.length - offset];
		System.arraycopy(all, offset, inner, 0, inner.length);
		out.reset();
		out.write(all, 0, offset);
		byte[] e = element(tag, inner);
		out.write(e, 0, e.length);
	}

	private void closeAll()
	{
		while (!open.isEmpty())
		{
			int[] o = open.remove(open.size() - 1);
			close(o[0], o[1]);
		}
	}

	/** Puts the pending tag around the contents, so that a new tag can be set. */
	private void fold()
	{
		closeAll();
		if (tag != 0)
		{
			close(0, tag);
			tag = 0;
		}
	}

	static byte[] encodeOid(String oid)
	{
		String[] parts = oid.trim().split("\\.");
		if (parts.length < 2)
			throw new ApiException(446, "Invalid OID: " + oid);
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		BigInteger first = new BigInteger(parts[0]).multiply(BigInteger.valueOf(40)).add(new BigInteger(parts[1]));
		writeArc(os, first);
		for (int i = 2; i < parts.length; i++)
			writeArc(os, new BigInteger(parts[i]));
		return os.toByteArray();
	}

	private static void writeArc(ByteArrayOutputStream os, BigInteger arc)
	{
		// Base 128, high bit set on every byte but the last.
		int bits = Math.max(arc.bitLength(), 1);
		int n = (bits + 6) / 7;
		for (int i = n - 1; i >= 0; i--)
		{
			int b = arc.shiftRight(7 * i).intValue() & 0x7F;
			os.write(i > 0 ? (b | 0x80) : b);
		}
	}

	static String decodeOid(byte[] content)
	{
		StringBuilder sb = new StringBuilder();
		BigInteger arc = BigInteger.ZERO;
		boolean first = true;
		for (int i = 0; i < content.length; i++)
		{
			arc = arc.shiftLeft(7).or(BigInteger.valueOf(content[i] & 0x7F));
			if ((content[i] & 0x80) == 0)
			{
				if (first)
				{
					// The first subidentifier holds the first two arcs: 40 * a + b, a at most 2.
					int a = arc.compareTo(BigInteger.valueOf(80)) >= 0 ? 2 : arc.intValue() / 40;
					sb.append(a).append('.').append(arc.subtract(BigInteger.valueOf(40L * a)));
					first = false;
				}
				else
				{
					sb.append('.').append(arc);
				}
				arc = BigInteger.ZERO;
			}
		}
		if (first)
			throw new ApiException(446, "Error decoding.");
		return sb.toString();
	}

	// --------------------------------------------------------------------------//
	// Writing
	// --------------------------------------------------------------------------//

	/** Writes bytes as they are. */
	public void write(byte[] bytes)
	{
		if (bytes != null)
			out.write(bytes, 0, bytes.length);
	}

	public void write(byte[] bytes, int offset, int length)
	{
		out.write(bytes, offset, length);
	}

	public void writeRaw(byte[] bytes)
	{
		write(bytes);
	}

	public void appendRaw(byte[] bytes)
	{
		write(bytes);
	}

	public void append(byte[] bytes)
	{
		write(bytes);
	}

	public void writeBytes(byte[] bytes)
	{
		write(bytes);
	}

	/** Writes the elements of another output. */
	public void append(AsnOutput other)
	{
		write(other.toByteArray());
	}

	/** Writes one primitive element: the tag, the length and the contents. */
	public void writeTagged(byte[] content, int tag)
	{
		if (content == null)
			content = new byte[0];
		byte[] e = element(tag, content);
		out.write(e, 0, e.length);
	}

	public void writeBytes(byte[] content, int tag)
	{
		writeTagged(content, tag);
	}

	public void writePrimitive(byte[] content, int tag)
	{
		writeTagged(content, tag);
	}

	/** Writes already encoded contents under a constructed tag. */
	public void writeConstructed(byte[] content, int tag)
	{
		writeTagged(content, tag);
	}

	public void writeOctetString(byte[] content)
	{
		writeTagged(content, 4);
	}

	public void writeOctetString(byte[] content, int tag)
	{
		writeTagged(content, tag);
	}

	public void writeBoolean(boolean value)
	{
		writeBoolean(value, 1);
	}

	public void writeBoolean(boolean value, int tag)
	{
		writeTagged(new byte[] { value ? (byte)0xFF : 0 }, tag);
	}

	public void writeInt(int value, int tag)
	{
		// Two's complement, shortest form.
		writeTagged(BigInteger.valueOf(value).toByteArray(), tag);
	}

	public void writeInt(int value)
	{
		writeInt(value, 2);
	}

	public void writeInteger(int value)
	{
		writeInt(value, 2);
	}

	public void writeTaggedInteger(int value, int tag)
	{
		writeInt(value, tag);
	}

	public void writeEnumerated(int value)
	{
		writeInt(value, 10);
	}

	public void writeNull(int tag)
	{
		writeTagged(new byte[0], tag);
	}

	/** Writes a string as a UTF8String. */
	public void writeString(String value)
	{
		writeString(value, 12);
	}

	/** Writes a string under the tag; under OBJECT IDENTIFIER (6) it is taken as a dotted OID. */
	public void writeString(String value, int tag)
	{
		if (tag == 6)
			writeOidValue(value, tag);
		else
			writeTagged(value.getBytes(StandardCharsets.UTF_8), tag);
	}

	public void writeOid(String oid)
	{
		writeOidValue(oid, 6);
	}

	public void writeOidValue(String oid, int tag)
	{
		writeTagged(encodeOid(oid), tag);
	}

	/**
	 * Sets the tag put around all the contents, those written later included. A tag set before is
	 * closed around the contents first.
	 */
	public void wrap(int tag)
	{
		fold();
		this.tag = tag;
	}

	public void wrapWithTag(int tag)
	{
		wrap(tag);
	}

	public void wrapInTag(int tag)
	{
		wrap(tag);
	}

	public void encapsulate(int tag)
	{
		wrap(tag);
	}

	public void encloseInTag(int tag)
	{
		wrap(tag);
	}

	public void setTag(int tag)
	{
		wrap(tag);
	}

	public void writeTag(int tag)
	{
		wrap(tag);
	}

	public void markAsSequence()
	{
		wrap(0x30);
	}

	/** Closes the contents written so far as a SEQUENCE. */
	public void finish()
	{
		wrap(0x30);
	}

	public void setIndefiniteLength(boolean indefiniteLength)
	{
		this.indefiniteLength = indefiniteLength;
	}

	public void beginSequence()
	{
		beginConstructed(0x30);
	}

	public void startSequence()
	{
		beginConstructed(0x30);
	}

	/** Opens a nested element with the tag; endConstructed closes it. */
	public void beginConstructed(int tag)
	{
		open.add(new int[] { out.size(), tag });
	}

	/** Closes the innermost open element, or, with none open, the pending tag. */
	public void end()
	{
		if (!open.isEmpty())
		{
			int[] o = open.remove(open.size() - 1);
			close(o[0], o[1]);
		}
		else
		{
			fold();
		}
	}

	public void endConstructed()
	{
		end();
	}

	/** Closes the open sequence; with none open, all the contents become a SEQUENCE. */
	public void endSequence()
	{
		if (!open.isEmpty())
			end();
		else
			wrap(0x30);
	}

	/** Closes the open element; with none open, all the contents become a SET. */
	public void endSet()
	{
		if (!open.isEmpty())
			end();
		else
			wrap(0x31);
	}

	/**
	 * Returns the encoded bytes. Open elements are closed and the pending tag is put around the
	 * contents. An element read and not written to returns the bytes it was built from.
	 */
	public byte[] toByteArray()
	{
		if (data != null && out.size() == 0 && tag == 0 && open.isEmpty())
			return data;
		closeAll();
		byte[] content = out.toByteArray();
		return tag != 0 ? element(tag, content) : content;
	}

	public byte[] toBytes()
	{
		return toByteArray();
	}

	public byte[] getBytes()
	{
		return toByteArray();
	}

	public byte[] getEncoded()
	{
		return toByteArray();
	}

	public byte[] getEncodedBytes()
	{
		return toByteArray();
	}

	public AsnValue build()
	{
		return new AsnValue(toByteArray());
	}

	// --------------------------------------------------------------------------//
	// Reading
	// --------------------------------------------------------------------------//

	/**
	 * Reads the header at offset: {tag, header length, contents length}. The contents length is
	 * -1 for the indefinite form. Returns null when the bytes end inside the header.
	 */
	private static int[] header(byte[] b, int offset, int end)
	{
		if (end - offset < 2)
			return null;
		int t = b[offset] & 0xFF;
		int p = offset + 1;
		if ((t & 0x1F) == 0x1F)
		{
			// High tag number form: the number follows in base 128.
			do
			{
				if (p >= end)
					return null;
				t = (t << 8) | (b[p] & 0xFF);
			}
			while ((b[p++] & 0x80) != 0);
		}
		if (p >= end)
			return null;
		int l = b[p++] & 0xFF;
		int length;
		if (l == 0x80)
		{
			length = -1;
		}
		else if ((l & 0x80) != 0)
		{
			int n = l & 0x7F;
			if (n > 4)
				throw new ApiException(446, "Error decoding.");
			if (p + n > end)
				return null;
			length = 0;
			for (int i = 0; i < n; i++)
				length = (length << 8) | (b[p++] & 0xFF);
			if (length < 0)
				throw new ApiException(446, "Error decoding.");
		}
		else
		{
			length = l;
		}
		return new int[] { t, p - offset, length };
	}

	/**
	 * Returns the total length of the element at offset, or -1 when the bytes end before it does.
	 */
	private static int elementLength(byte[] b, int offset, int end)
	{
		int[] h = header(b, offset, end);
		if (h == null)
			return -1;
		if (h[2] >= 0)
			return offset + h[1] + h[2] <= end ? h[1] + h[2] : -1;
		// Indefinite form: children up to the end-of-contents marker 00 00.
		int p = offset + h[1];
		for (;;)
		{
			if (p + 2 > end)
				return -1;
			if (b[p] == 0 && b[p + 1] == 0)
				return p + 2 - offset;
			int n = elementLength(b, p, end);
			if (n < 0)
				return -1;
			p += n;
		}
	}

	private int[] header()
	{
		if (data == null)
			throw new ApiException(447, "No more data.");
		int[] h = header(data, 0, data.length);
		if (h == null)
			throw new ApiException(447, "No more data.");
		return h;
	}

	/** Returns the contents of the element read. */
	private byte[] content()
	{
		int[] h = header();
		int length = h[2];
		if (length < 0)
		{
			int total = elementLength(data, 0, data.length);
			if (total < 0)
				throw new ApiException(447, "No more data.");
			length = total - h[1] - 2;
		}
		if (h[1] + length > data.length)
			throw new ApiException(447, "No more data.");
		byte[] c = new byte[length];
		System.arraycopy(data, h[1], c, 0, length);
		return c;
	}

	/** Splits the contents of the element read into its child elements. */
	public void parse()
	{
		byte[] c = content();
		ArrayList<AsnOutput> list = new ArrayList<AsnOutput>();
		int p = 0;
		while (p < c.length)
		{
			int n = elementLength(c, p, c.length);
			if (n < 0)
				throw new ApiException(446, "Error decoding.");
			byte[] e = new byte[n];
			System.arraycopy(c, p, e, 0, n);
			list.add(new AsnOutput(e));
			p += n;
		}
		children = list;
	}

	public void parseContents()
	{
		parse();
	}

	public void decode()
	{
		parse();
	}

	private ArrayList<AsnOutput> children()
	{
		if (children == null)
			parse();
		return children;
	}

	public int childCount()
	{
		return children().size();
	}

	public int getChildCount()
	{
		return childCount();
	}

	public AsnOutput child(int index)
	{
		ArrayList<AsnOutput> list = children();
		if (index < 0 || index >= list.size())
			throw new ApiException(447, "No more data.");
		return list.get(index);
	}

	public AsnOutput getChild(int index)
	{
		return child(index);
	}

	public AsnOutput getElement(int index)
	{
		return child(index);
	}

	public AsnOutput element(int index)
	{
		return child(index);
	}

	/**
	 * Returns the child at index. When it is missing, the error code 447 (no more data) gives
	 * null; any other code is thrown.
	 */
	public AsnOutput getElement(int index, int errorCode)
	{
		if (index >= 0 && index < children().size())
			return child(index);
		if (errorCode == 447)
			return null;
		throw new ApiException(errorCode, "Error decoding.");
	}

	/** The tag of the element read, or the tag set on an output (0 when none). */
	public int getTag()
	{
		if (data != null && data.length > 0 && out.size() == 0 && tag == 0)
			return header()[0];
		return tag;
	}

	private boolean isConstructed()
	{
		return (data[0] & 0x20) != 0;
	}

	/**
	 * The child at index of a constructed element; a primitive element stands for itself at
	 * index 0.
	 */
	private AsnOutput item(int index)
	{
		if (data != null && data.length > 0 && !isConstructed())
		{
			if (index != 0)
				throw new ApiException(447, "No more data.");
			return this;
		}
		return child(index);
	}

	/** The contents of the item at index. */
	public byte[] getBytes(int index)
	{
		return item(index).content();
	}

	/**
	 * The contents of the item at index. When it is missing, the error code 447 (no more data)
	 * gives null; any other code is thrown.
	 */
	public byte[] getBytes(int index, int errorCode)
	{
		AsnOutput e = getElement(index, errorCode);
		return e == null ? null : e.content();
	}

	public byte[] getContent(int index)
	{
		return getBytes(index);
	}

	/** The integer value of the item at index. */
	public int getInt(int index)
	{
		byte[] c = item(index).content();
		if (c.length == 0 || c.length > 4)
			throw new ApiException(446, "Error decoding.");
		return new BigInteger(c).intValue();
	}

	public int getInt()
	{
		return getInt(0);
	}

	public byte[] getOctets()
	{
		return content();
	}

	/** The contents of a BIT STRING, without the unused-bits byte. */
	public byte[] getBitString()
	{
		byte[] c = content();
		if (c.length == 0)
			return c;
		byte[] r = new byte[c.length - 1];
		System.arraycopy(c, 1, r, 0, r.length);
		return r;
	}

	/** The value as text: an OBJECT IDENTIFIER as a dotted OID, any other value as UTF-8. */
	public String getText()
	{
		if (header()[0] == 6)
			return decodeOid(content());
		return new String(content(), StandardCharsets.UTF_8);
	}

	/** Drops the outer tag and length: the element read becomes the one its contents hold. */
	public void unwrap()
	{
		data = content();
		children = null;
		position = 0;
	}

	/** The element itself when it has the tag, else its first child that has it. */
	private AsnOutput first(int tag)
	{
		if (header()[0] == tag)
			return this;
		if (isConstructed())
		{
			ArrayList<AsnOutput> list = children();
			for (int i = 0; i < list.size(); i++)
			{
				if (list.get(i).getTag() == tag)
					return list.get(i);
			}
		}
		throw new ApiException(446, "Error decoding: no element of type " + tag + ".");
	}

	/** The OCTET STRING: this element, or its first OCTET STRING child. */
	public byte[] asBytes()
	{
		return first(4).content();
	}

	public int asInt()
	{
		return first(2).getInt(0);
	}

	public String asOid()
	{
		return decodeOid(first(6).content());
	}

	/** The first SEQUENCE: this element, or its first SEQUENCE child. */
	public AsnOutput asObject()
	{
		return first(0x30);
	}

	// --------------------------------------------------------------------------//
	// Reading in order
	// --------------------------------------------------------------------------//

	/** Reads the header of the element at the reading position. */
	public void readHeader()
	{
		int[] h = header(data, position, data.length);
		if (h == null)
			throw new ApiException(447, "No more data.");
		tagByte = h[0];
		headerLength = h[1];
		contentLength = h[2] >= 0 ? h[2] : elementLength(data, position, data.length) - h[1] - 2;
	}

	public int getTagByte()
	{
		return tagByte;
	}

	public int getHeaderLength()
	{
		return headerLength;
	}

	public int getContentLength()
	{
		return contentLength;
	}

	/** Moves the reading position into the contents of the constructed element at it. */
	public void enterSequence()
	{
		readHeader();
		if ((tagByte & 0x20) == 0)
			throw new ApiException(222, "ASN type mismatch. Expected a constructed type. Found: " + tagByte);
		position += headerLength;
	}

	/** Reads the OBJECT IDENTIFIER at the reading position and moves past it. */
	public String readOid()
	{
		readHeader();
		if (tagByte != 6)
			throw new ApiException(222, "ASN type mismatch. Expected: 6 Found: " + tagByte);
		if (position + headerLength + contentLength > data.length)
			throw new ApiException(447, "No more data.");
		byte[] c = new byte[contentLength];
		System.arraycopy(data, position + headerLength, c, 0, contentLength);
		position += headerLength + contentLength;
		return decodeOid(c);
	}

	// --------------------------------------------------------------------------//
	// Receive buffer
	// --------------------------------------------------------------------------//

	/** Whether the bytes received hold a complete element not yet taken. */
	public boolean hasMessage()
	{
		byte[] b = out.toByteArray();
		return position < b.length && elementLength(b, position, b.length) > 0;
	}

	/** Takes the next complete element received; null when there is none yet. */
	public AsnOutput nextMessage()
	{
		byte[] b = out.toByteArray();
		int n = elementLength(b, position, b.length);
		if (n <= 0)
			return null;
		byte[] e = new byte[n];
		System.arraycopy(b, position, e, 0, n);
		position += n;
		return new AsnOutput(e);
	}

	/** Drops the elements taken from the receive buffer. */
	public void compact()
	{
		byte[] b = out.toByteArray();
		out.reset();
		out.write(b, position, b.length - position);
		position = 0;
	}

	/**
	 * Whether decrypted data ends with valid PKCS#5/PKCS#7 padding: n bytes of value n, n from 1
	 * to 16.
	 */
	public static boolean isPaddingValid(byte[] data)
	{
		if (data == null || data.length == 0)
			return false;
		int n = data[data.length - 1] & 0xFF;
		if (n < 1 || n > 16 || n > data.length)
			return false;
		for (int i = data.length - n; i < data.length; i++)
		{
			if ((data[i] & 0xFF) != n)
				return false;
		}
		return true;
	}
}
