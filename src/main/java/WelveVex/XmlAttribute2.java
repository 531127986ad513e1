package WelveVex;

/**
 * An attribute of an element of a script tree (see XmlParser3 and TreeNode.filters): the
 * attribute XmlParser keeps, read under the name the script elements ask for. getName gives the
 * local name, without the prefix.
 */
class XmlAttribute2 extends QualifiedAttribute
{
	public XmlAttribute2(String name, String namespaceUri, String prefix, String value)
	{
		super(name, namespaceUri, prefix, value);
	}

	public String getName()
	{
		return getLocalName();
	}

	/**
	 * The kind of the attribute, given by its prefix: "other" for other:version, "" for an
	 * attribute without one.
	 */
	public String getType()
	{
		return getPrefix();
	}
}
