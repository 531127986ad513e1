package WelveVex;

/**
 * An element definition read from the ELMS section: "num=type,min,max".
 */
class ElementDefinition extends AbstractOptions
{
	private String localName;
	private String dataType;
	private int minLength;
	private int maxLength;

	public ElementDefinition(String localName, String dataType, int minLength, int maxLength)
	{
		this.localName = localName;
		this.dataType = dataType;
		this.minLength = minLength;
		this.maxLength = maxLength;
	}

	/**
	 * The element number the element is keyed by.
	 */
	public String getLocalName()
	{
		return localName;
	}

	public String getDataType()
	{
		return dataType;
	}

	public int getMinLength()
	{
		return minLength;
	}

	public int getMaxLength()
	{
		return maxLength;
	}
}
