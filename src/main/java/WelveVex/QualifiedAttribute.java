package WelveVex;

/**
 * An attribute of an XML element (see XmlParser and XmlElement): its local name, the URI of its
 * namespace, its prefix and its value.
 */
public class QualifiedAttribute
{
	String localName;
	String namespaceUri;
	String prefix;
	String value;

	public QualifiedAttribute()
	{
		this("", "", "", "");
	}

	public QualifiedAttribute(String localName, String namespaceUri, String prefix, String value)
	{
		this.localName = localName;
		this.namespaceUri = namespaceUri;
		this.prefix = prefix;
		this.value = value;
	}

	public String getLocalName()
	{
		return this.localName;
	}

	public String getNamespaceUri()
	{
		return this.namespaceUri;
	}

	public void setNamespaceUri(String namespaceUri)
	{
		this.namespaceUri = namespaceUri;
	}

	public String getPrefix()
	{
		return this.prefix;
	}

	public String getValue()
	{
		return this.value;
	}

	/**
	 * The name as written: "prefix:localName", or the local name alone when there is no prefix.
	 */
	private String getQualifiedName()
	{
		return this.prefix.length() > 0 ? this.prefix + ":" + this.localName : this.localName;
	}

	/**
	 * True when the name is the local name or the name as written, in any case.
	 */
	public boolean matchesName(String name)
	{
		return name.equalsIgnoreCase(this.localName) || name.equalsIgnoreCase(getQualifiedName());
	}

	public boolean isNamed(String name)
	{
		return this.matchesName(name);
	}

	/**
	 * True when the name is the local name or the name as written, exactly.
	 */
	public boolean matches(String name)
	{
		return name.equals(this.localName) || name.equals(getQualifiedName());
	}
}
