package WelveVex;

/**
 * A node that holds a name.
 */
public class XmlNode extends StatementNode
{

	String name;
	
	public XmlNode( String name, SqlDialect dialect )
	{
		super( dialect );
		this.name = name;
	}

	private XmlNode( SqlDialect dialect)
	{
		super( dialect );
	}

	public String getName()
	{
		return name;
	}

	/**
	 * Copies the name in addition to the base node state. src must be an XmlNode.
	 */
	@Override
	protected void copyFrom(StatementNode src)
	{
		super.copyFrom(src);
		this.name = ((XmlNode)src).name;
	}

	/**
	 * Creates a new node and copies the content of this node into it.
	 */
	@Override
	public Object clone()
	{
		XmlNode cloned = new XmlNode(null);
		cloned.copyFrom(this);
		return cloned;
	}

	/**
	 * Does nothing, so visitors never descend through this node.
	 */
	@Override
	public void visit(Visitor v) throws Exception
	{
	}
}
