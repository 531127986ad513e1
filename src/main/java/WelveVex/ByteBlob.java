/*
 * Exposes an in-memory byte array through the JDBC Blob interface for reading only: length,
 * getBytes and both getBinaryStream forms read the array, while position, setBytes,
 * setBinaryStream and truncate always throw an SQLException. Positions are 1-based, as in JDBC,
 * and checkRange turns them into 0-based indexes before any ranged read.
 */
package WelveVex;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

/**
 *	A simple implementation of Blob.
 */
class ByteBlob implements Blob {
	private byte[] data;
	
	public ByteBlob(byte[] data) {
		this.data = data;
	}

	@Override
	public long length() throws SQLException {
		return data.length;
	}

	@Override
	public byte[] getBytes(long pos, int length) throws SQLException {
		checkRange(pos, length);

		byte[] bytes = new byte[length];
		// Example: with a 10-byte array, getBytes(3, 4) turns pos 3 into index 2 and copies bytes
		// 2 through 5.
		System.arraycopy(data, (int)pos - 1, bytes, 0, length);

		return bytes;
	}

	@Override
	public InputStream getBinaryStream() throws SQLException {
		return new ByteArrayInputStream(data);
	}

	@Override
	public long position(byte[] pattern, long start) throws SQLException {
		throw ErrorFactory2.createSqlException("position() is not supported.");
	}

	@Override
	public long position(Blob pattern, long start) throws SQLException {
		throw ErrorFactory2.createSqlException("position() is not supported.");
	}

	@Override
	public int setBytes(long pos, byte[] bytes) throws SQLException {
		throw ErrorFactory2.createSqlException("setBytes() is not supported.");
	}

	@Override
	public int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException {
		throw ErrorFactory2.createSqlException("setBytes() is not supported.");
	}

	@Override
	public OutputStream setBinaryStream(long pos) throws SQLException {
		throw ErrorFactory2.createSqlException("setBinaryStream() is not supported.");
	}

	@Override
	public void truncate(long len) throws SQLException {
		throw ErrorFactory2.createSqlException("truncate() is not supported.");
	}

	/**
	 * Does nothing, so the array stays readable after free is called.
	 */
	@Override
	public void free() throws SQLException {
	}

	@Override
	public InputStream getBinaryStream(long pos, long length) throws SQLException {
		checkRange(pos, length);

		return new ByteArrayInputStream(data, (int)pos - 1, (int)length);
	}

	/**
	 * Rejects a pos below 1 or past the last byte, then a length that reaches beyond the end. With
	 * 10 bytes, pos 11 fails the first check, and pos 3 with length 9 fails the second because 2 +
	 * 9 = 11. An empty array fails every pos.
	 */
	private void checkRange(long pos, long length) throws SQLException {
		int index = (int)pos - 1;

		if (index < 0 || index >= data.length) {
			throw ErrorFactory2.createSqlException(
				Messages3.format("{0} out of range: The '{1}' must be between {2} and {3}.", new Object[]{"Index", "pos", 1, length()}));
		}

		if (index + length > data.length) {
			throw ErrorFactory2.createSqlException(
				Messages3.format("{0} out of range: The '{1}' must be less than {2}.", new Object[]{"Length", "length", data.length}));

		}
	}
}
