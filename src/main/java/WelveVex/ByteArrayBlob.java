package WelveVex;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

/**
 * This class abstracts a BLOB, providing an interface to get data from a byte
 * array for JDBC.
 */
class ByteArrayBlob implements Blob {

	/**
	 * Held by reference; the constructor takes no copy, so later writes to the caller's array show
	 * through this blob.
	 */
	private byte[] data;


	/**
	 * Creates the object.
	 * 
	 * @param data The bytes to store on a BLOB.
	 */
	public ByteArrayBlob(byte[] data) {
		this.data = data;
	}


	@Override
	public byte[] getBytes(long pos, int length) throws SQLException {
		checkRange(pos, length);
		byte[] copy = new byte[length];
		// pos is 1-based, so pos 1 maps to array index 0; checkRange has already rejected any pos
		// or length that would run past the end.
		System.arraycopy(data, (int) pos - 1, copy, 0, length);
		return copy;
	}


	@Override
	public long length() throws SQLException {
		return data.length;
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


	@Override
	public void free() throws SQLException {
		// Do nothing.
	}


	@Override
	public InputStream getBinaryStream(long pos, long length) throws SQLException {
		checkRange(pos, length);
		// The casts to int assume pos and length fit in an int, which checkRange bounds only
		// against the array size.
		return new ByteArrayInputStream(data, (int) pos - 1, (int) length);
	}


	/**
	 * Verifies if a given Position/Length is valid in the current length of
	 * this blob.
	 * 
	 * @param pos 1-based position (first byte is indexed as 1).
	 * @param len length of the substring.
	 * @throws SQLException If the given range is invalid.
	 */
	private void checkRange(long pos, long len) throws SQLException {
		// Yes, array index is zero-based while streams and substrings are one-based!
		int zeroBasedPos = (int) pos - 1;
		// Rejects pos below 1 and past the last byte, so an empty blob fails every ranged read,
		// even one asking for zero bytes.
		if (zeroBasedPos < 0 || zeroBasedPos >= this.data.length) {
			throw ErrorFactory2.createSqlException(Messages3.format(
					"{0} out of range: The '{1}' must be between {2} and {3}.", new Object[] { "Index", "pos", 1, length() }));
		}
		// Example: with 10 bytes, pos 8 and length 3 give index 7 plus 3, which is 10 and passes;
		// length 4 gives 11 and fails.
		if ((zeroBasedPos + len) > this.data.length) {
			throw ErrorFactory2.createSqlException(Messages3.format(
					"{0} out of range: The '{1}' must be less than {2}.", new Object[] { "Length", "length", this.data.length }));
		}
	}

}
