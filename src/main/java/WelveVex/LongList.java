package WelveVex;

/**
 * Typed view of the list for long values, such as pack and unpack sizes.
 */
class LongList extends ObjectList
{
	public void add(long value)
	{
		items.add(new Long(value));
	}

	public long get(int index)
	{
		return ((Long) items.get(index)).longValue();
	}
}
