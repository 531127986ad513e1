package WelveVex;

/**
 * The item an operation works on, as its callers hand it on: an RssItemWrapper over a Metadata,
 * whose reads go to the item and whose writes go to it only while the row is writable.
 */
public class Row extends RssItemWrapper
{
	private final Metadata item;

	public Row(Metadata item)
	{
		this(item, false);
	}

	public Row(Metadata item, boolean writable)
	{
		super(item, writable);
		this.item = item;
	}

	@Override
	public Metadata getItem()
	{
		return item;
	}

	/**
	 * The prefix the item puts before the names it is given without one.
	 */
	public void setPrefix(String prefix)
	{
		item.setDefaultPrefix(prefix);
	}
}
