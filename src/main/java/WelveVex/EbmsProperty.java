package WelveVex;

/**
 * An ebMS Property: its name, its value and its optional type attribute.
 */
public class EbmsProperty
{
	private String name = "";
	private String value = "";
	private String type = "";

	public EbmsProperty()
	{
	}

	public EbmsProperty(String name, String value)
	{
		this(name, value, "");
	}

	public EbmsProperty(String name, String value, String type)
	{
		setName(name);
		setValue(value);
		setType(type);
	}

	public String getName()
	{
		return name;
	}

	public void setName(String value)
	{
		name = value != null ? value : "";
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value != null ? value : "";
	}

	public String getType()
	{
		return type;
	}

	public void setType(String value)
	{
		type = value != null ? value : "";
	}
}
