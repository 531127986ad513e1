package WelveVex;

/**
 * Reads the value of one result column from the bytes of the current row: setBytes gives the
 * bytes of the value, getValue converts them to the requested JDBC type, reset drops them.
 */
interface ValueReader
{
	Object getValue(int targetType) throws Exception;

	void reset();

	void setBytes(byte[] data, int offset, int length) throws Exception;
}
