/*
 * Implements the adapter's long read and write by passing the data, index and length straight to
 * StringUtil's little-endian helpers.
 */
package WelveVex;

class ByteBufferAdapter extends BufferAdapterBase
{
	@Override
	public void writeLong(long x, byte[] data, int index, int length) 
	{
		StringUtil.writeLongLittleEndian(x, data, index, length);
	}
	
	@Override
	public long readLong(byte[] data, int index, int length) 
	{
		return StringUtil.readLongLittleEndian(data, index, length);
	}
}
