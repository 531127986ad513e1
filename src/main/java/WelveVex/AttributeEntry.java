package WelveVex;

/**
 * One attribute of a SAML token: its name, its friendly name (alias), its name format (type name),
 * its data type, a description, and its values, of which the one at the index is current.
 */
class AttributeEntry
{
	private String name = "";
	private String alias = "";
	private String typeName = "";
	private String dataType = "";
	private String description = "";
	private StringList values = new StringList();
	private int index = 0;

	public String getName()
	{
		return name;
	}

	public String getAlias()
	{
		return alias;
	}

	public String getTypeName()
	{
		return typeName;
	}

	public String getDataType()
	{
		return dataType;
	}

	public String getDescription()
	{
		return description;
	}

	/** The number of values. */
	public int getCount()
	{
		return values.size();
	}

	/** The index of the current value. */
	public int getIndex()
	{
		return index;
	}

	public void setIndex(int value)
	{
		if (value < 0 || value >= values.size())
			throw new ApiException("The attribute value index " + value + " is out of range.");
		index = value;
	}

	/** The name of the current value: the attribute's name with the value's index. */
	public String getCurrentName()
	{
		return values.size() == 0 ? "" : name + "[" + index + "]";
	}

	public String getCurrentValue()
	{
		return values.size() == 0 ? "" : values.get(index);
	}
}
