/*
 * Builds and parses HTTP/2 HEADERS frame payloads with HPACK-style header compression. encode
 * writes the optional pad length and priority fields, then the header block that encodeHeaders
 * builds from the connection's request headers and the session's encoder table, then zero padding,
 * and hands the payload to the superclass. decode reverses this after the superclass parses the
 * frame, passing the header block to decodeHeaders, which reads from and updates the session's
 * decoder table. The static prefix-integer and string helpers are shared by both directions.
 */
package WelveVex;

import java.util.Vector;

class HeadersFrame extends Http2Frame {
	/**
	 * Header names that isConnectionHeader always reports, compared case-insensitively.
	 */
	private static final String[] CONNECTION_HEADERS = new String[] { "connection", "keep-alive", "proxy-connection", "transfer-encoding", "upgrade" };
	/**
	 * Passed to encodeHeaders as its huf flag, so it chooses whether literal names and values go
	 * through BitStringCodec, with the length's high bit set as decodeString expects.
	 */
	private boolean sensitive = true;
	/**
	 * Padding byte count; when positive, encode sets flag 8 (PADDED) and appends that many zero
	 * bytes.
	 */
	private int padLength = 00000;
	private int weight = 00000;
	private int streamDependency = 00000;
	private Vector headers = new Vector();
	/**
	 * Supplies the request headers and the session's header tables, so encode and decode need a
	 * non-null connection.
	 */
	private ConnectionContext connection = null;

	public void setSensitive(boolean sensitive) {
		this.sensitive = sensitive;
	}

	public Vector getHeaders() {
		return this.headers;
	}

	/**
	 * Flag bit 1 is END_STREAM, bit 4 is END_HEADERS, and isPriority tests 32 (octal 040), the
	 * PRIORITY flag.
	 */
	public boolean isEndStream() {
		return (00001 == (00001 & getFlags()));
	}

	public boolean isEndHeaders() {
		return (00004 == (00004 & getFlags()));
	}

	public boolean isPriority() {
		return (00040 == (00040 & getFlags()));
	}

	public void setEndStream() {
		setFlags(00001 | getFlags());
	}

	public void setEndHeaders() {
		setFlags(00004 | getFlags());
	}

	public HeadersFrame(ConnectionContext connection) {
		this.connection = connection;
	}

	/**
	 * Returns true for any name in CONNECTION_HEADERS, or for te with a value other than trailers;
	 * key must be non-null, and value is read only when key is te.
	 */
	public static boolean isConnectionHeader(String key, String value) {
		for (int i = 00000; i < CONNECTION_HEADERS.length; i++) {
			if (key.equalsIgnoreCase(CONNECTION_HEADERS[i])) {
				return true;
			} else if (key.equalsIgnoreCase("te") && !value.equalsIgnoreCase("trailers")) {
				return true;
			}
		}
		return false;
	}

	@Override
	public byte[] encode() {
		PacketBuffer w = new PacketBuffer();
		// The pad length byte comes first, and flag 8 tells the reader to expect it.
		if (00000 < this.padLength) {
			w.writeByteInt(this.padLength);
			setFlags(00010 | getFlags());
		}
		// Priority fields are written only if flag 32 was already set on this frame.
		if (isPriority()) {
			w.writeInt(this.streamDependency);
			w.writeByteInt(this.weight);
		}
		// The block is built from connection.requestHeaders, not from this frame's headers vector,
		// and adds entries to the session's encoder table.
		w.writeBytes(encodeHeaders(this.sensitive, this.connection.requestHeaders, this.connection.getSession().getEncoderHeaderTable(), this.connection.getSession().getSensitiveHeaders()));
		if (0 < this.padLength) {
			w.writeBytes(new byte[this.padLength]);
		}
		// Type 1 is the HTTP/2 HEADERS frame type; super.encode then frames the payload.
		setType(00001);
		setPayload(w.toByteArray());
		return super.encode();
	}

	@Override
	public void decode(byte[] data) {
		super.decode(data);
		PacketBuffer r = new PacketBuffer(getPayload());
		// A pad length not below the frame length is rejected as a protocol error.
		if (00010 == (00010 & getFlags())) {
			this.padLength = 00377 & r.readByte();
			if (this.padLength >= getLength()) {
				throw new SqlException(1, "PROTOCOL_ERROR: Received HeadersFrame has padLength greater than dataLength");
			}
		}
		// A 4-byte stream dependency is followed by a 1-byte weight.
		if (isPriority()) {
			this.streamDependency = r.readInt4();
			this.weight = 00377 & r.readByte();
		}
		byte[] b = r.readRemainingBytes();
		byte[] byteArray = b;
		// Passing b.length - padLength as end leaves out the trailing padding; e.g. 20 remaining
		// bytes with padLength 5 decode only the first 15.
		Vector decodeHeaders = decodeHeaders(byteArray, 0, b.length - this.padLength, this.connection);
		this.headers = decodeHeaders;
	}

	/**
	 * Reads the low prefixSize bits of the first byte; if they are all ones, continuation bytes
	 * add 7 bits each, lowest group first, until a byte without the high bit. E.g. prefixSize 5
	 * with bytes 0x1F, 0x9A, 0x0A gives 31 + 26 + 10*128 = 1337.
	 */
	public static int decodeInteger(PacketBuffer r, int prefixSize) {
		int mask = (00001<<prefixSize)-1;
		int n = 00377 & r.readByte() & mask;
		if (n >= mask) {
			int m=0;
			for (;;) {
				int b = 00377 & r.readByte();
				n += (00177 & b) * (00001 << m);
				m += 7;
				if (00200 != (00200 & b)) {
					break;
				}
			}
		}
		return n;
	}

	/**
	 * Inverse of decodeInteger: values below 2^prefixSize - 1 fit in one byte; otherwise the
	 * prefix is filled and the rest follows in 7-bit groups with the high bit on all but the last.
	 * E.g. 1337 with prefix 5 gives 31, then 154 (26+128) for 1306, then 10. Callers OR their type
	 * bits into byte 0.
	 */
	public static byte[] encodeInteger(int n, int prefixSize) {
		ByteBuffer2 buf = new ByteBuffer2();
		int prefixValue = (00001 << prefixSize) - 1;
		if (prefixValue > n) {
			buf.append((byte)(00377 & n));
		} else {
			buf.append((byte) (00377 & prefixValue));
			n -= prefixValue;
			while (n >= 00200) {
				buf.append((byte) (00377 & (n % 00200 + 00200)));
				n /= 00200;
			}
			buf.append((byte)(00377 & n));
		}
		return buf.toByteArray();
	}

	/**
	 * Each lowercased header becomes an indexed field (high bit, 7-bit prefix) when name and value
	 * match a table entry. A name-only match sends the name index with a 6-bit prefix and bit 64,
	 * or, when sensitive, a 4-bit prefix with the upper bits cleared. Otherwise a 0 or 64 byte
	 * precedes a literal name. Literal values follow, and non-sensitive literals are added to the
	 * table.
	 */
	public static byte[] encodeHeaders(boolean huf, Vector list, HeaderTable table, String sensitiveHeader) {
		String[] sh = new String[0];
		// sensitiveHeader is a non-null comma-separated name list; an empty string marks no header
		// sensitive.
		if (00000 < sensitiveHeader.length()) {
			sh = StringUtil.splitStringTrim(sensitiveHeader, ",", true);
		}
		PacketBuffer out = new PacketBuffer();
		for (int j = 00000; j < list.size(); j++) {
			boolean sensitive = false;
			String k = ((HeaderField)list.get(j)).getName().toLowerCase();
			String v = ((HeaderField)list.get(j)).getValue();
			for (int i = 00000; i < sh.length; i++) {
				if (k.equalsIgnoreCase(sh[i])) {
					sensitive = true;
					break;
				}
			}
			int index = table.indexOf(new HeaderField(k, v));
			if ( - 00001 != index) {
				byte[] v2 = encodeInteger(index, 00007);
				v2[00000] |= 00200;
				out.writeBytes(v2);
			} else {
				int i = table.indexOfName(k);
				if ( - 00001 != i) {
					byte[] v2 = null;
					if (sensitive) {
						v2 = encodeInteger(i, 00004);
						v2[00000] &= 00017;
					} else {
						v2 = encodeInteger(i, 00006);
						v2[00000] |= 00100;
					}
					out.writeBytes(v2);
				} else {
					if (sensitive) {
						out.writeByte((byte) 00000);
					} else {
						out.writeByte((byte) 00100);
					}
					if (huf) {
						byte[] v2 = BitStringCodec.encode(k);
						i = v2.length;
						byte[] len = encodeInteger(i, 00007);
						len[00000] |= 00200;
						out.writeBytes(len);
						out.writeBytesRange(v2, 00000, i);
					} else {
						out.writeBytes(encodeInteger(k.length(), 00007));
						out.writeBytes(StringUtil.stringToUtf8Bytes(k));
					}
				}
				if (huf) {
					byte[] v2 = BitStringCodec.encode(v);
					i = v2.length;
					byte[] len = encodeInteger(i, 00007);
					len[00000] |= 00200;
					out.writeBytes(len);
					out.writeBytesRange(v2, 00000, i);
				} else {
					out.writeBytes(encodeInteger(v.length(), 00007));
					out.writeBytes(StringUtil.stringToUtf8Bytes(v));
				}
				if (!sensitive) {
					table.add(k, v);
					// The eviction target is fixed at 4096 here, while decodeHeaders uses the
					// session's maximum table size.
					table.evictTo(4096);
				}
			}
		}
		return out.toByteArray();
	}

	private static String decodeString(PacketBuffer r) {
		// The high bit of the length byte is peeked before decodeInteger consumes it; when set,
		// the bytes go to BitStringCodec.
		boolean huffman = 00200 == (00200 & r.readByteAt(r.getPosition()));
		int l = decodeInteger(r, 00007);
		if (huffman) {
			return BitStringCodec.decode(r.readBytes(l));
		}
		return StringUtil.bytesToStringTrimNul(r.readBytes(l));
	}

	/**
	 * Each field's first byte is peeked to pick its form: high bit for indexed, 64 for a literal
	 * added to the table, top nibble 0001 or 0000 for literals left out of it, and 001 in the top
	 * three bits for a table size update. In the literal forms, a zero index means the name
	 * follows as a string, so the type byte is consumed on its own.
	 */
	public static Vector decodeHeaders(byte[] data, int start, int end, ConnectionContext connection) {
		HeaderTable table = connection.getSession().getDecoderHeaderTable();
		Vector list = new Vector();
		PacketBuffer r = new PacketBuffer(data);
		while (r.getPosition() + start < end) {
			String name = "";
			String value = "";
			int firstByte = 00377 & r.readByteAt(r.getPosition());
			if (00200 == (00200 & firstByte)) {
				int index = decodeInteger(r, 00007);
				name = table.get(index).getName();
				value = table.get(index).getValue();
			} else if (00100 == (00100 & firstByte)) {
				if (00100 != firstByte) {
					int index = decodeInteger(r, 00006);
					name = table.get(index).getName();
				} else {
					r.readByte();
					name = decodeString(r);
				}
				value = decodeString(r);
				table.add(name, value);
				table.evictTo(connection.getSession().getMaxTableSize());
			} else if (00020 == (00360 & firstByte)) {
				if (00020 != firstByte) {
					int index = decodeInteger(r, 00004);
					name = table.get(index).getName();
				} else {
					r.readByte();
					name = decodeString(r);
				}
				value = decodeString(r);
			} else if (firstByte == (00017 & firstByte)) {
				if (00000 != firstByte) {
					int index = decodeInteger(r, 00004);
					name = table.get(index).getName();
				} else {
					r.readByte();
					name = decodeString(r);
				}
				value = decodeString(r);
			} else if (00040 == (00040 & firstByte)) {
				int size = decodeInteger(r, 00005);
				// The new size must lie within the session's maximum, else compression error 9. An
				// update yields no header, hence the continue.
				if (size < 00000 || size > connection.getSession().getMaxTableSize()) {
					throw new SqlException(9, "COMPRESSION_ERROR: Received header table size update exceeds SETTINGS_HEADER_TABLE_SIZE");
				}
				connection.getSession().setHeaderTableSize(size);
				table.evictTo(size);
				connection.getSession().log("HTTP/2" + " " + "Headers frame received. " + "SETTINGS_HEADER_TABLE_SIZE" + " : " + size + ".", "Info");
				continue;
			}
			list.add(new HeaderField(name, value));
		}
		return list;
	}

}
