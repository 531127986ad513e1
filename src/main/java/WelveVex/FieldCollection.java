/*
 * Gives typed access to a column collection whose items are PrimaryKeyInfo. Each getter fetches an
 * item by position or by name through the inherited getItem or getByName, casts it, and reads one
 * property. The no-argument constructor starts from an empty array. The base collection's ordering
 * and naming hooks go to compareItems and keyOf, which here report every pair as equal and return
 * no key.
 */
package WelveVex;

public class FieldCollection extends ColumnCollection
{
	public FieldCollection(PrimaryKeyInfo[] list)
	{
		super(list);
	}

	public FieldCollection(PrimaryKeyInfo field)
	{
		super(field);		
	}

	public FieldCollection()
	{
		super(new PrimaryKeyInfo[0]);
	}
	
	/**
	 * The cast assumes every stored item is a PrimaryKeyInfo; any other item type fails with
	 * ClassCastException.
	 */
	public PrimaryKeyInfo getItemAt(int position) throws DatabaseException
	{
		return (PrimaryKeyInfo)this.getItem(position);
	}
	public PrimaryKeyInfo getItemByName(String name) throws DatabaseException
	{
		return (PrimaryKeyInfo)this.getByName(name);
	}

	public short getTypeAt(int position) throws DatabaseException
	{
		return ((PrimaryKeyInfo)this.getItem(position)).getType();
	}
	public short getTypeByName(String name) throws DatabaseException
	{
		return ((PrimaryKeyInfo)this.getByName(name)).getType();
	}
	
	public String getNameAt(int position) throws DatabaseException
	{
		return ((PrimaryKeyInfo)this.getItem(position)).getName();
	}
	public String getNameByName(String name) throws DatabaseException
	{
		return ((PrimaryKeyInfo)this.getByName(name)).getName();
	}

	public String getLabelAt(int position) throws DatabaseException
	{
		return ((PrimaryKeyInfo)this.getItem(position)).getLabel();
	}
	public String getLabelByName(String name) throws DatabaseException
	{
		return ((PrimaryKeyInfo)this.getByName(name)).getLabel();
	}

	public String getCaptionAt(int position) throws DatabaseException
	{
		return ((PrimaryKeyInfo)this.getItem(position)).getCaption();
	}
	public String getCaptionByName(String name) throws DatabaseException
	{
		return ((PrimaryKeyInfo)this.getByName(name)).getCaption();
	}

	public String getFormatAt(int position) throws DatabaseException
	{
		return ((PrimaryKeyInfo)this.getItem(position)).getFormat();
	}
	public String getFormatByName(String name) throws DatabaseException
	{
		return ((PrimaryKeyInfo)this.getByName(name)).getFormat();
	}

	public String getValueAt(int position) throws DatabaseException
	{
		return ((PrimaryKeyInfo)this.getItem(position)).getValue();
	}
	public String getValueByName(String name) throws DatabaseException
	{
		return ((PrimaryKeyInfo)this.getByName(name)).getValue();
	}
	
	/**
	 * Copies the items into a new array sized to the current count, so changing the returned array
	 * leaves the collection as it was.
	 */
	public PrimaryKeyInfo[] getItemArray()
	{
		return items.toArray(new PrimaryKeyInfo[items.size()]);
	}
	
	public int compareItems(PrimaryKeyInfo item1, PrimaryKeyInfo item2)
	{
		return 0;
	}

	protected String keyOf(PrimaryKeyInfo item) 
	{
		return null;
	}
	/**
	 * The base class asks for a name for each item, and the answer comes from keyOf, so it is null
	 * unless keyOf is overridden.
	 */
	@Override
	protected String getColumnName(Object item)
	{
		return keyOf((PrimaryKeyInfo)item);
	}
	
	/**
	 * Both arguments are cast before delegating, so an argument that is not a PrimaryKeyInfo
	 * throws ClassCastException.
	 */
	@Override
	public int compare(Object o1, Object o2)
	{
		return compareItems((PrimaryKeyInfo)o1, (PrimaryKeyInfo)o2);
	}
}
