package WelveVex;

/**
 * One parameter of an OAuth request or response, kept by OAuthClient. A parameter built with a name
 * and value alone is an encoded one: a request parameter that is signed and sent. Parameters read
 * from a response are built with encoded false and are never sent. The name is kept as given.
 */
public class OAuthParameter
{
	private final String name;
	private String value;
	private final boolean encoded;

	public OAuthParameter(String name, String value)
	{
		this(name, value, true);
	}

	public OAuthParameter(String name, String value, boolean encoded)
	{
		this.name = name;
		this.value = value;
		this.encoded = encoded;
	}

	public String getName()
	{
		return this.name;
	}

	public String getValue()
	{
		return this.value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	/**
	 * Whether the parameter is sent with the request (true) or was read from a response (false).
	 */
	public boolean isEncoded()
	{
		return this.encoded;
	}
}
