package WelveVex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Reads little-endian protocol fields in order from a fixed byte array; each read advances one
 * shared position, so calls must follow the wire layout exactly.
 */
public class PacketReader {
	private ByteArrayInputStream buffer;

	public PacketReader(byte[] bytes) {
		buffer = new ByteArrayInputStream(bytes);
	}

	/**
	 * Determine whether there are more bytes available in the byte buffer.
	 * 
	 * @return whether or not there are more bytes to read.
	 */
	public boolean hasMore() {
		return buffer.available() > 0;
	}

	/**
	 * Read a length-encoded long from the byte array.
	 * 
	 * @return the encoded long.
	 */
	public long readLengthEncodedLong() throws IOException {
		// A first byte up to 0xFB is the value itself; 0xFC, 0xFD and 0xFE announce 2, 3 and 8
		// following bytes. For example FC 10 27 yields 0x2710 = 10000.
		int i = readUnsignedByte();
		if (i <= 0xFB) {
			return i;
		} else if (i == 0xFC) {
			return readUnsignedShort();
		} else if (i == 0xFD) {
			return readUnsignedInt24();
		} else if (i == 0xFE) {
			return readLong();
		} else {
			// Only 0xFF reaches here, and it always throws, so the return below is never reached
			// by it.
			failOnEndOfStream();
		}
		return 0;
	}

	/**
	 * Read a string prefixed by its length-encoded length.
	 * 
	 * @return the string described by the following bytes.
	 */
	public String readLengthCodedString(int id) throws IOException {
		// An 8-byte length above Integer.MAX_VALUE can turn negative in this cast, and then null
		// is returned without reading any string bytes.
		int i = (int) readLengthEncodedLong();
		if (i >= 0) {
			// Checked before reading because readBytes itself does not fail on a short buffer.
			if (i > buffer.available()) {
				failOnEndOfStream();
			}
			byte[] b = readBytes(i);

			try {
				return CharsetMapping2.decode(b,id);
			} catch (Exception e) {
				throwReadError(e);
			}
		}
		return null;
	}

/**
 * Same as readLengthCodedString, but decodes with the encoding of the given CharsetSpec instead of
 * a charset id.
 */
public String readLengthCodedStringIn(CharsetSpec f) throws IOException {
	int i = (int) readLengthEncodedLong();
	if (i >= 0) {
		if (i > buffer.available()) {
			failOnEndOfStream();
		}
		byte[] b = readBytes(i);
		try {
			return StringUtil.toString(b, f.getEncoding());
		} catch (Exception e) {
			throwReadError(e);
		}
	}
	return null;
}
	/**
	 * Read a fixed-length string where the number of bytes to read is
	 * specified.
	 * 
	 * @param len
	 *            the number of bytes to read.
	 * @return the fixed string.
	 */
	public String readStringOfLength(int id,int len) throws IOException {
		// No bounds check here: past the end, the missing bytes stay zero in the decoded text.
		byte[] b = readBytes(len);

		try {
			return CharsetMapping2.decode(b, id);
		} catch (Exception e) {
			throwReadError(e);
		}
		return null;
	}

	/**
	 * Read all remaining bytes of the buffer as a string.
	 * 
	 * @return the decoded remaining bytes.
	 */
	public String readRestAsString(int id) throws IOException {
		byte[] b = readRemainingBytes();

		try {
			return CharsetMapping2.decode(b, id);
		} catch (Exception e) {
			throwReadError(e);
		}
		return null;
	}

public String readFixedString(CharsetSpec f, int len) throws IOException {
	byte[] b = readBytes(len);
	try {
		return StringUtil.toString(b, f.getEncoding());
	} catch (Exception e) {
		throwReadError(e);
	}
	return null;
}
public String readRestAsStringIn(CharsetSpec f) throws IOException {
	byte[] b = readRemainingBytes();
	try {
		return StringUtil.toString(b, f.getEncoding());
	} catch (Exception e) {
		throwReadError(e);
	}
	return null;
}
	/**
	 * Reads bytes up to and including a null value.
	 */
	public String readNullTerminatedString(CharsetSpec f) throws IOException {
		return readZeroTerminatedString(f, true);
	}

/**
 * Reads until a terminator as wide as "\0" in the encoding, e.g. 2 zero bytes for a 2-byte
 * encoding. With skip false it also stops quietly at the end of the buffer; with skip true a
 * missing terminator throws.
 */
public String readZeroTerminatedString(CharsetSpec f, boolean skip) throws IOException {

	ByteArrayOutputStream os = new ByteArrayOutputStream();
	int b;

	String encoding=null;
	int termLen=1;
	try {
		// A null spec falls back to iso-8859-1, whose terminator is one byte.
		encoding=f==null?"iso-8859-1":f.getEncoding();
		termLen = StringUtil.getBytes("\0", encoding).length;
	} catch (Exception e) {
		throwReadError(e);
	}

	while (skip || hasMore()) {
		b = readUnsignedByte();

		if (b == 0x00) {
			boolean multiByteZero = true;
			for (int i = 1; i < termLen; i++) {
				// A zero that begins no full terminator is kept as data, together with the
				// nonzero byte that ended the match.
				int next = readUnsignedByte();
				if (next != 0x00) {
					multiByteZero = false;
					for (int j = 0; j < i; j++)
						os.write(0x00);
					b = next;
					break;
				}
			}
			if (multiByteZero)
				break;
		}
		os.write(b);
	}

	try {
		return StringUtil.toString(os.toByteArray(), encoding);
	} catch (Exception e) {
		throwReadError(e);
		return "";
	}
}

	/**
	 * Reads bytes up to and include the zero-termination of a string.
	 *
	 * @param id
	 *            the character set id to use when converting
	 */
	public String readZeroTerminatedWideString(int id) throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		int b;

		// The terminator width is the length of the buffer returned for this id.
		int termLen = CharsetMapping2.getBufferForId(id).length;

		// Unlike readZeroTerminatedString, this loop has no end check, so a missing terminator
		// always ends in an IOException.
		while (true) {
			b = readUnsignedByte();

			if (b == 0x00) {
				boolean multiByteZero = true;
				for (int i = 1; i < termLen; i++) {
					int next = readUnsignedByte();
					if (next != 0x00) {
						multiByteZero = false;
						for (int j = 0; j < i; j++) {
							os.write(0x00);
						}
						b = next;
						break;
					}
				}
				if (multiByteZero) {
					break;
				}
			}
			os.write(b);
		}

		try {
			return CharsetMapping2.decode(os.toByteArray(), id);
		} catch (Exception e) {
			throwReadError(e);
			return "";
		}
	}

	/**
	 * Read to the end of the stream, returning the read bytes in the
	 * specified character set.
	 * 
	 * @param id
	 *            the character set id to use.
	 * @return the bytes, converted to a String using the specified character set.
	 */
	public String readToEndOfStream(int id) throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		int b;
		while ((b = buffer.read()) != -1) {
			os.write((byte) b);
		}

		try {
			return CharsetMapping2.decode(os.toByteArray(), id);
		} catch (Exception e) {
			throwReadError(e);
			return "";
		}
	}

	/**
	 * Read a float from the stream.
	 * 
	 * @return the float.
	 * 
	 * @throws IOException
	 */
	public float readFloat() throws IOException {
		return Float.intBitsToFloat(readInt());
	}

	/**
	 * Read a double from the stream.
	 * 
	 * @return the double.
	 * 
	 * @throws IOException
	 */
	public double readDouble() throws IOException {
		return Double.longBitsToDouble(readLong());
	}

	/**
	 * Read an unsigned byte from the byte buffer.
	 */
	public int readUnsignedByte() throws IOException {
		int b = buffer.read();
		if (b == -1) {
			failOnEndOfStream();
		}
		return b;
	}

	/**
	 * Read an unsigned short from the byte buffer.
	 * 
	 * @return the short.
	 */
	public int readUnsignedShort() throws IOException {
		int param = readUnsignedByte();
		param |= (readUnsignedByte() << 8);
		return param;
	}

	/**
	 * Read 3 bytes as an unsigned number.
	 * 
	 * @return an int representing the unsigned number contained in the next 3
	 *         bytes of the byte buffer.
	 */
	public int readUnsignedInt24() throws IOException {
		int param = readUnsignedByte();
		param |= (readUnsignedByte() << 8);
		param |= (readUnsignedByte() << 16);
		return param;
	}

	/**
	 * Read a signed integer from the byte buffer.
	 * 
	 * @return the int.
	 */
	public int readInt() throws IOException {
		int param = readUnsignedByte();
		param |= (readUnsignedByte() << 8);
		param |= (readUnsignedByte() << 16);
		param |= (readUnsignedByte() << 24);
		return param;
	}

	public long readUnsignedInt() throws IOException {
		long l = readUnsignedByte();
		// The int shifts for bytes 1 and 2 cannot turn negative; byte 3 is cast to long first so
		// values from 2^31 stay positive.
		l |= readUnsignedByte() << 8;
		l |= readUnsignedByte() << 16;
		l |= (long) readUnsignedByte() << 24;
		return l;
	}

	/**
	 * Little-endian over len bytes; with len above 4 the shift wraps modulo 32 and earlier bits
	 * get ORed again.
	 */
	public int readVariableInt(int len) throws IOException {
		int r = 0, i = 0;
		while (len-- > 0) {
			r |= (readUnsignedByte() << (8 * i++));
		}
		return r;
	}

	/**
	 * Read a signed long from the byte buffer.
	 * 
	 * @return the long.
	 */
	public long readLong() throws IOException {
		// Every byte is widened to long before shifting; an int shift of 32 or more would wrap.
		long param = readUnsignedByte();
		param |= ((long) readUnsignedByte() << 8);
		param |= ((long) readUnsignedByte() << 16);
		param |= ((long) readUnsignedByte() << 24);
		param |= ((long) readUnsignedByte() << 32);
		param |= ((long) readUnsignedByte() << 40);
		param |= ((long) readUnsignedByte() << 48);
		param |= ((long) readUnsignedByte() << 56);
		return param;
	}

	/**
	 * Read the 3-byte payload length of a packet header.
	 */
	public int readLength() throws IOException {
		return readUnsignedInt24();
	}

	/**
	 * Read one byte as a signed value, such as the sequence id of a packet header.
	 */
	public byte readByte() throws IOException {
		return (byte) readUnsignedByte();
	}

	/**
	 * Read the remaining bytes; the same as readRemainingBytes.
	 */
	public byte[] readRemaining() {
		return readRemainingBytes();
	}

	/**
	 * Read the specified number of bytes from the byte buffer and store them
	 * as a byte array.
	 * 
	 * @param num
	 *            the number of bytes to read.
	 * @return the byte array.
	 */
	public byte[] readBytes(int num) {
		byte[] bytes = new byte[num];
		// Reads as many bytes as remain; past the end the array keeps its zero fill, and a
		// negative num throws from the array allocation.
		buffer.read(bytes, 0, num);
		return bytes;
	}

	/**
	 * Increment the position of the byte buffer by the number of bytes
	 * specified.
	 * 
	 * @param len
	 *            the number of bytes to skip.
	 */
	public void skipBytes(int len) {
		readBytes(len);
	}

	/**
	 * Read the remaining bytes from the byte buffer.
	 * 
	 * @return the remaining bytes as a byte array.
	 */
	public byte[] readRemainingBytes() {
		return readBytes(buffer.available());
	}

	/**
	 * Throws an IOException reporting that no more bytes can be read.
	 */
	private void failOnEndOfStream() throws IOException {
		throwReadError(null);
	}

	/**
	 * Throws an IOException carrying the message of {@code e}, or a generic
	 * read error when {@code e} is null.
	 */
	private void throwReadError(Exception e) throws IOException {
		if (e != null) {
			String msg = "";
			// The new IOException keeps only the message, not the cause.
			msg = e.getMessage();
			throw new IOException(msg);
		} else {
			throw new IOException(MessageCatalog.format("Cannot read bytes from the stream."));
		}
	}
}
