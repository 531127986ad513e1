package WelveVex;

import java.io.IOException;

/**
 * Reads binary fields from a source that a subclass supplies. The subclass gives the primitive
 * operations (the mark and reset of a position, skipping (skipBytes, markLimit), the count of bytes
 * left, whether bytes are left and the bulk read); the field reads are built on them. Integers of the
 * MySQL protocol are little-endian; readUnsignedShort reads a big-endian (network order) field, as
 * the GSS tokens carry it. The static helpers decode fields at a given offset of an array.
 */
public abstract class BinaryReader {

	public abstract void reset() throws IOException;

	public abstract void mark() throws IOException;

	public abstract void skipBytes(int n) throws IOException;

	/**
	 * The number of bytes left to read.
	 */
	public abstract int readIntByte() throws IOException;

	/**
	 * Whether any byte is left to read.
	 */
	public abstract boolean readBoolean() throws IOException;

	/**
	 * Moves past the given number of bytes.
	 */
	public abstract void markLimit(int limit) throws IOException;

	public abstract int readBytes(byte[] b, int offset, int length) throws IOException;

	public int readUnsignedByte() throws IOException {
		byte[] one = new byte[1];
		if (readBytes(one, 0, 1) < 1) {
			throw new IOException(MessageCatalog.format("Cannot read bytes from the stream."));
		}
		return 0xff & one[0];
	}

	public int read(byte[] b, int offset, int length) throws IOException {
		return readBytes(b, offset, length);
	}

	public boolean hasMore() throws IOException {
		return readBoolean();
	}

	public int available() throws IOException {
		return readIntByte();
	}

	public void skip(int n) throws IOException {
		markLimit(n);
	}

	public byte readByte() throws IOException {
		return (byte) readUnsignedByte();
	}

	/**
	 * Reads exactly num bytes; fewer bytes left raise an IOException.
	 */
	public byte[] readBytes(int num) throws IOException {
		byte[] bytes = new byte[num];
		int read = 0;
		while (read < num) {
			int n = readBytes(bytes, read, num - read);
			if (n <= 0) {
				throw new IOException(MessageCatalog.format("Cannot read bytes from the stream."));
			}
			read += n;
		}
		return bytes;
	}

	/**
	 * A 2-byte big-endian unsigned value.
	 */
	public int readUnsignedShort() throws IOException {
		int high = readUnsignedByte();
		return (high << 8) | readUnsignedByte();
	}

	/**
	 * A 2-byte little-endian signed value.
	 */
	public short readShort() throws IOException {
		int low = readUnsignedByte();
		return (short) (low | (readUnsignedByte() << 8));
	}

	/**
	 * A 4-byte little-endian signed value.
	 */
	public int readInt() throws IOException {
		return intLittleEndianAt(readBytes(4), 0);
	}

	/**
	 * An 8-byte little-endian signed value.
	 */
	public long readLong() throws IOException {
		return longLittleEndianAt(readBytes(8), 0);
	}

	public static int unsignedByteAt(byte[] data, int offset) {
		return 0xff & data[offset];
	}

	public static int unsignedShortLittleEndianAt(byte[] data, int offset) {
		return (0xff & data[offset]) | ((0xff & data[offset + 1]) << 8);
	}

	public static int unsignedMediumLittleEndianAt(byte[] data, int offset) {
		return (0xff & data[offset]) | ((0xff & data[offset + 1]) << 8) | ((0xff & data[offset + 2]) << 16);
	}

	public static int intLittleEndianAt(byte[] data, int offset) {
		return (0xff & data[offset]) | ((0xff & data[offset + 1]) << 8) | ((0xff & data[offset + 2]) << 16)
				| ((0xff & data[offset + 3]) << 24);
	}

	/**
	 * A 2-byte big-endian (network order) unsigned value.
	 */
	public static int getShort(byte[] data, int offset) {
		return ((0xff & data[offset]) << 8) | (0xff & data[offset + 1]);
	}

	/**
	 * A 4-byte big-endian (network order) signed value.
	 */
	public static int getInt(byte[] data, int offset) {
		return ((0xff & data[offset]) << 24) | ((0xff & data[offset + 1]) << 16) | ((0xff & data[offset + 2]) << 8)
				| (0xff & data[offset + 3]);
	}

	public static long longLittleEndianAt(byte[] data, int offset) {
		long value = 0;
		for (int i = 7; i >= 0; i--) {
			value = (value << 8) | (0xff & data[offset + i]);
		}
		return value;
	}

	public static long longLittleEndianAtOffset(byte[] data, int offset) {
		return longLittleEndianAt(data, offset);
	}

	/**
	 * An 8-byte big-endian value.
	 */
	public static long longAt(byte[] data, int offset) {
		return readLongBigEndianN(data, offset, 8);
	}

	/**
	 * The length bytes at offset as one big-endian unsigned number, as a BIT value is sent.
	 */
	public static long readLongBigEndianN(byte[] data, int offset, int length) {
		long value = 0;
		for (int i = 0; i < length; i++) {
			value = (value << 8) | (0xff & data[offset + i]);
		}
		return value;
	}

	public static float decodeFloatLittleEndianAt(byte[] data, int offset) {
		return Float.intBitsToFloat(intLittleEndianAt(data, offset));
	}

	/**
	 * A little-endian 4-byte float, as the binary protocol sends it.
	 */
	public static float toFloat(byte[] bytes) {
		return decodeFloatLittleEndianAt(bytes, 0);
	}

	/**
	 * A little-endian 8-byte double, as the binary protocol sends it.
	 */
	public static double toDouble(byte[] bytes) {
		return Double.longBitsToDouble(longLittleEndianAt(bytes, 0));
	}
}
