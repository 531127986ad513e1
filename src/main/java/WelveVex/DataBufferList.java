package WelveVex;

/**
 * The additional data buffers of a 7z header that properties may refer to as external data, by
 * their index.
 */
class DataBufferList extends ObjectList
{
	public int length()
	{
		return size();
	}

	public byte[] getSegment(int aIndex)
	{
		return (byte[]) items.get(aIndex);
	}
}
