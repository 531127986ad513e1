package WelveVex;

import java.util.Hashtable;

/**
 * Provides convenient storage of information about an XML tag.
 */
public final class AttributeNode
{
	public int state;
	public final Hashtable<String, String> attributes;
	public final int depth;					//Nesting level of this element
	public final String name;				//Fully qualified name of this element
	public final int length;				//Length of this element
	public final int position;				//Stream position for an element.

	/**
	 * Values for state. The constructor starts at TYPE_START.
	 */
	public final static int TYPE_START = 1, TYPE_END = 2;

	public AttributeNode(int depth, int length, int position, String name)
	{
		this.name = name;
		this.depth = depth;
		this.position = position;
		this.length = length;
		this.state = TYPE_START;
		// Hashtable does not accept null keys or values, so putAttribute(key, null) throws an
		// exception.
		attributes = new Hashtable<String, String>();
	}

	public void putAttribute(String key, String value)
	{
		attributes.put(key, value);
	}
}
