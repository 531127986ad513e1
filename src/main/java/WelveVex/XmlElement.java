/*
 * Holds one node of an in-memory XML tree and answers simple slash-separated path queries over it.
 * Children form a doubly linked list kept through firstChild, lastChild, the sibling fields and
 * childCount. Every insert, remove or clear updates those links together and drops childrenCache,
 * which getChildren rebuilds on demand. selectNode splits a path on '/' and selectStep resolves
 * one token per call, handling '.', '..', namespace prefixes and the [n], [@attr=value] and
 * [last()-n] predicates before recursing into the chosen child. Prefixes resolve through
 * lookupNamespace, which walks up the parent chain.
 */
package WelveVex;

import java.util.StringTokenizer;
import java.util.Vector;

public class XmlElement extends AbstractOptions
{
	int position;
	int level;
	Vector attributes;
	Vector namespaces;
	String text;
	int flags;
	int maxCount;
	/**
	 * Vector view of the child list, built lazily by getChildren and set to null whenever the list
	 * changes.
	 */
	Vector childrenCache;
	private XmlElement parent;
	private XmlElement previousSibling;
	private XmlElement nextSibling;
	private XmlElement firstChild;
	private XmlElement lastChild;
	/**
	 * Kept in step with the linked list by insertNode, removeChild and clear; getChildCount and
	 * getSize both return it.
	 */
	private int childCount;
	/**
	 * False when the package constructor was handed a name object that may be shared, so
	 * writableName copies it before the first change.
	 */
	private boolean ownsName;
	private ResourceLocation name;

	/**
	 * Starts with its own empty attribute and namespace lists, an empty name, empty text and no
	 * parent.
	 */
	public XmlElement()
	{
		this.namespaces = new Vector();
		this.attributes = new Vector();
		this.name = new ResourceLocation();
		this.ownsName = true;
		this.text = "";
	}

	/**
	 * The attribute and namespace vectors are stored as given, so the caller's vectors and this
	 * element share later changes.
	 */
	public XmlElement(XmlElement parent, String baseUri, String prefix, String namespace, String symbol, Vector attributes, Vector namespaces, int level, int position)
	{
		this.parent = parent;
		this.name = new ResourceLocation(namespace, symbol, baseUri, prefix);
		this.ownsName = true;
		this.attributes = attributes;
		this.namespaces = namespaces;
		this.level = level;
		this.position = position;
		this.text = "";
	}

	XmlElement(XmlElement parent, ResourceLocation name, Vector attributes, Vector namespaces, int level, int position)
	{
		this.parent = parent;
		this.name = name;
		this.ownsName = false;
		this.attributes = attributes;
		this.namespaces = namespaces;
		this.level = level;
		this.position = position;
		this.text = "";
	}

	public Vector getAttributes()
	{
		return this.attributes;
	}

	public Vector getNamespaces()
	{
		return this.namespaces;
	}

	/**
	 * Returns the value of the first attribute whose local name matches, ignoring prefixes; an
	 * absent attribute and an empty value both yield "".
	 */
	public String getAttributeValue(String name) throws SqlException
	{
		for (int ord = 0; ord < this.attributes.size(); ++ord)
		{
			QualifiedAttribute attr = (QualifiedAttribute) this.attributes.elementAt(ord);
			if (attr.getLocalName().equals(name))
				return attr.getValue();
		}

		return "";
	}

	public String getPrefix()
	{
		return this.name.fullName;
	}

	public String getUri()
	{
		return this.name.baseUri;
	}

	public String getNamespaceUri()
	{
		return this.getUri();
	}

	public String getLocalName()
	{
		return this.name.namespace;
	}

	public String getQualifiedName()
	{
		return this.name.getUri();
	}

	/**
	 * The name as written in the document, the same as getPrefix.
	 */
	public String getName()
	{
		return this.getPrefix();
	}

	public String getSymbol()
	{
		return this.name.name;
	}

	public void setLocalName(String localName)
	{
		writableName().setName(localName);
	}

	public String getPath()
	{
		String parentPath = "";
		// Recurses to the root, so a root a with child b gives "/a/b", with getPrefix supplying
		// each step.
		if (parent != null)
		{
			parentPath = parent.getPath();
		}
		return parentPath + "/" + this.getPrefix();
	}

	public int getChildCount()
	{
		return this.childCount;
	}

	public XmlElement getFirstChild()
	{
		return this.firstChild;
	}

	public XmlElement getNextSibling()
	{
		return this.nextSibling;
	}

	public XmlElement getParent()
	{
		return parent;
	}

	/**
	 * Copy-on-write for the name: a shared or missing name is replaced by a copy before
	 * setLocalName changes it.
	 */
	ResourceLocation writableName()
	{
		if (name == null || !this.ownsName)
		{
			name = new ResourceLocation(name);
			this.ownsName = true;
		}
		return name;
	}

	public void setName(String uri, String namespace, String symbol)
	{
		this.name = new ResourceLocation(uri, namespace, symbol);
		this.ownsName = true;
	}

	public int getSize()
	{
		return this.childCount;
	}

	public Vector getChildren()
	{
		// The returned Vector is the cache itself, built by walking nextSibling from firstChild,
		// and stays valid until the next structural change.
		if (this.childrenCache == null)
		{
			this.childrenCache = new Vector(this.childCount);
			XmlElement child = this.firstChild;
			while (child != null)
			{
				this.childrenCache.add(child);
				child = child.nextSibling;
			}
		}
		return this.childrenCache;
	}

	/**
	 * Accepts either a prefix or a URI and checks this element's declarations before its
	 * ancestors'; returns "" when no element up to the root declares it.
	 */
	public String lookupNamespace(String symbol)
	{
		for (int i = 0; i < this.namespaces.size(); ++i)
		{
			XmlNamespace ns = (XmlNamespace) this.namespaces.get(i);
			if (ns.getPrefix().equals(symbol) || ns.getUri().equals(symbol))
				return ns.getUri();
		}
		return (parent != null) ? parent.lookupNamespace(symbol) : "";
	}

	public XmlElement selectNode(String path)
	{
		// StringTokenizer drops empty tokens, so "/a/b" and "a/b" both start with a child of this
		// element. An empty path, or one made only of slashes, throws NoSuchElementException from
		// nextToken.
		return this.selectFrom(new StringTokenizer(path, "/"));
	}

	public XmlElement selectFrom(StringTokenizer pathTokens)
	{
		return this.selectStep(pathTokens, false);
	}

	public XmlElement selectStep(StringTokenizer tokens, boolean matchSelf)
	{
		XmlElement targetElement = null;
		String path = tokens.nextToken();
		if (path.equals("."))
			targetElement = this;
		else if (path.equals(".."))
			targetElement = parent;
		else
		{
			// Parse the path into path and predicate expression.
			String expression = "";
			int expressionStart;
			// For "item[2]" the path becomes "item" and the expression "2"; only the first bracket
			// pair is read.
			if ((expressionStart = path.indexOf("[")) > -1)
			{
				int expressionEnd = path.indexOf("]", expressionStart);
				expression = path.substring(expressionStart + 1, expressionEnd).trim();
				path = path.substring(0, expressionStart).trim();
			}

			// Resolve prefix to uri.
			int prefixEnd;
			// A prefixed step such as "p:item" is rewritten to the namespace URI, a '/' and the
			// local part, the form matchesName compares against. An undeclared prefix ends the
			// search with null.
			if ((prefixEnd = path.indexOf(":")) != -1)
			{
				String prefix = path.substring(0, prefixEnd).trim();
				String uri = lookupNamespace(prefix);

				if (uri.length() == 0)
					return null;
				else
				{
					if (!uri.endsWith("/"))
						uri += "/";
					path = uri + path.substring(prefixEnd + 1).trim();
				}
			}

			// With matchSelf this element must itself match the step name; an empty name matches
			// anything.
			if (matchSelf && path.length() > 0 && !matchesName(path))
				return null;

			// Predicates are evaluated only when there are children to choose from or when this
			// element is being tested itself.
			if (expression.length() > 0 && (firstChild != null || matchSelf))
			{
				// Apply the expression.
				if (isNumeric(expression))
				{
					int index = parseIndex(expression);
					// A childless element tested against itself satisfies only index 1, and one
					// with children likewise accepts only 1.
					if (firstChild == null && matchSelf)
					{
						if (index != 1)
							return null;
					}
					else if (index < 1 || index > childCount)
						return null;
					else if (!matchSelf)
					{
						// Without a name, the 1-based index picks by position among all children.
						// With a name, only matching siblings are counted, so "item[2]" stops at
						// the second item child and yields null if there are fewer.
						if (path.length() == 0)
							targetElement = (XmlElement) getChildren().get(index - 1);
						else
						{
							targetElement = firstChild;
							while (targetElement != null)
							{
								if (targetElement.matchesName(path))
									--index;

								if (index == 0)
									break;

								targetElement = targetElement.nextSibling;
							}
						}
					}
					else if (index != 1)
						return null;
				}
				else if (expression.startsWith("@"))
				{
					// Scan for the next child with the specified name and attribute/value pair.
					String attribute = "";
					String value = "";
					int assignmentExpressionEnd;
					// The '=' must come after the attribute name. "[@id]" has none, which leaves
					// value empty, so only an id attribute with an empty value matches.
					if ((assignmentExpressionEnd = expression.indexOf("=", 1)) > 1)
					{

						attribute = expression.substring(1, assignmentExpressionEnd).trim();
						assignmentExpressionEnd++;
						int i2 = expression.length() - 1;
						// Leading quotes are stripped only when they equal the final character,
						// then trailing copies of that character are removed: for "@id='7'" the
						// attribute is "id" and the value "7".
						char beginQuoteChar = expression.charAt(i2);
						if (beginQuoteChar == '"' || beginQuoteChar == '\'')
							while (assignmentExpressionEnd < i2 && expression.charAt(assignmentExpressionEnd) == beginQuoteChar)
								assignmentExpressionEnd++;

						char endQuoteChar = expression.charAt(i2);
						if (endQuoteChar == '"' || endQuoteChar == '\'')
							while (i2 >= assignmentExpressionEnd && expression.charAt(i2) == endQuoteChar)
								i2--;

						value = expression.substring(assignmentExpressionEnd, i2 + 1).trim();
					}
					else
						attribute = expression.substring(1).trim();

					// When testing itself, the element must carry the pair. Otherwise the first
					// child with the step name and the pair is chosen, or null when none has it.
					if (matchSelf)
					{
						if (!hasAttribute(attribute, value))
							return null;
					}
					else
					{
						targetElement = firstChild;
						for (; targetElement != null; targetElement = targetElement.nextSibling)
							if (targetElement.matchesName(path) &&
								targetElement.hasAttribute(attribute, value))
								break;
					}
				}
				else if (expression.startsWith("last()"))
				{
					// Counts back from lastChild over children with the step name: "last()" picks
					// the last match and "last()-1" the one before it; a non-numeric offset yields
					// null.
					int index = 0;
					int subtractionExpressionStart = 0;
					if ((subtractionExpressionStart = expression.indexOf("-")) > -1)
					{
						String offsetText = expression.substring(subtractionExpressionStart + 1).trim();
						if (!isNumeric(offsetText))
							return null;
						else
							index = parseIndex(offsetText);
					}

					targetElement = lastChild;
					while (targetElement != null)
					{
						if (targetElement.matchesName(path))
						{
							if (index == 0)
								break;

							--index;
						}
						targetElement = targetElement.previousSibling;
					}
				}
				else
				{
					// Any other predicate form matches nothing.
					return null;
				}
			}
			else if (!matchSelf)
			{
				// Without a predicate, the first child whose name matches is chosen, or null.
				targetElement = this.firstChild;
				for (; targetElement != null && !targetElement.matchesName(path); targetElement = targetElement.nextSibling)
				{
				}
			}
		}

		if (matchSelf)
		{
			// A step tested against the element itself resolves to this element once the checks
			// above pass.
			targetElement = this;
		}

		// Each remaining token is resolved from the chosen element as a child step, and the walk
		// ends with null as soon as a step finds nothing.
		if (tokens.hasMoreTokens() && targetElement != null)
		{
			return targetElement.selectStep(tokens, false);
		}

		return targetElement;
	}

	public boolean matchesName(String path)
	{
		// An empty step or "*" matches every element; other names are compared by
		// ResourceLocation.matchesName.
		return path.length() == 0 || path.equals("*") || this.name.matchesName(path);
	}

	public boolean isNamed(String path)
	{
		return this.matchesName(path);
	}

	private static boolean isNumeric(String in)
	{
		// An empty string counts as numeric, and parseIndex turns it into 0.
		for (int i = 0; i < in.length(); i++)
		{
			if (!Character.isDigit(in.charAt(i)))
			{
				return false;
			}
		}
		return true;
	}

	private static int parseIndex(String in)
	{
		// Plain decimal accumulation with no sign or overflow handling, so callers check isNumeric
		// first.
		int result = 0;
		for (int i = 0; i < in.length(); i++)
		{
			result = result * 10 + (in.charAt(i) - '0');
		}
		return result;
	}

	public boolean hasAttribute(String attribute, String value)
	{
		String prefix = "";

		int prefixEnd;
		// An optional "p:" prefix must equal the attribute's prefix, and without one any prefix is
		// accepted; the value must match exactly.
		if ((prefixEnd = attribute.indexOf(":")) >= 0)
		{
			prefix = attribute.substring(0, prefixEnd);
			attribute = attribute.substring(prefixEnd + 1);
		}

		for (int i = 0; i < this.attributes.size(); ++i)
		{
			QualifiedAttribute attrib = (QualifiedAttribute) this.attributes.elementAt(i);
			if ((prefix.length() <= 0 || attrib.getPrefix().equals(prefix)) &&
				attrib.getLocalName().equals(attribute) &&
				attrib.getValue().equals(value))
			{
				return true;
			}
		}
		return false;
	}

	public void appendChild(XmlElement el)
	{
		// Sets the parent and links the element after lastChild; on an empty list, insertNode
		// falls back to prependChild.
		el.parent = this;
		this.insertNode(this.lastChild, el);
	}

	/**
	 * Links newNode directly after ref and increments childCount. With an empty list or a null
	 * ref, it puts newNode at the front instead.
	 */
	private void insertNode(XmlElement ref, XmlElement newNode)
	{
		++this.childCount;
		if (this.firstChild != null && this.lastChild != null && ref != null)
		{
			XmlElement temp = ref.nextSibling;
			ref.nextSibling = newNode;
			newNode.previousSibling = ref;
			newNode.nextSibling = temp;

			// Inserting after the old last child makes newNode the new lastChild.
			if (temp == null)
				this.lastChild = newNode;
			else
				temp.previousSibling = newNode;

			this.childrenCache = null;
		}
		else
			this.prependChild(newNode);
	}

	private void prependChild(XmlElement el)
	{
		// On an empty list, the new element becomes both first and last child.
		if (firstChild == null)
		{
			lastChild = el;
			firstChild = el;
			el.nextSibling = null;
			el.previousSibling = null;
		}
		else
		{
			el.nextSibling = firstChild;
			this.firstChild.previousSibling = el;
			this.firstChild = el;
		}
		this.childrenCache = null;
	}

	public void removeSelected(String path)
	{
		// When the path matches nothing, selectNode returns null and removeChild then throws
		// NullPointerException.
		this.removeChild(this.selectNode(path));
	}

	public void removeChild(XmlElement targetChild)
	{
		// Elements whose parent is not this are ignored, leaving the count unchanged.
		if (targetChild.parent != this)
			return;

		--this.childCount;

		// Relinks the neighbours around targetChild and moves firstChild or lastChild when it sat
		// at an end; targetChild keeps its own parent and sibling fields.
		XmlElement temp = targetChild.previousSibling;
		XmlElement nextElem = targetChild.nextSibling;

		if (temp == null)
			this.firstChild = nextElem;
		else
			temp.nextSibling = nextElem;

		if (nextElem == null)
			this.lastChild = temp;
		else
			nextElem.previousSibling = temp;

		this.childrenCache = null;
	}

	public void removeChildAt(int ord)
	{
		XmlElement targetChild = this.getChildAt(ord);
		if (targetChild != null)
			this.removeChild(targetChild);

		this.childrenCache = null;
	}

	public XmlElement findChild(String name)
	{
		XmlElement child = firstChild;
		while (child != null)
		{
			if (child.matchesName(name))
				return child;

			child = child.nextSibling;
		}
		return null;
	}

	public XmlElement getChildAt(int ord)
	{
		// Walks 0-based along nextSibling: 0 or a negative ord gives firstChild, and an ord past
		// the end gives null.
		XmlElement ref = this.firstChild;
		while (ord-- > 0 && ref != null)
			ref = ref.nextSibling;

		return ref;
	}

	public XmlElement getChild(int ord)
	{
		return this.getChildAt(ord);
	}

	public void insertChildAt(XmlElement el, int ord)
	{
		// Inserts after the child at ord, so ord 0 places el second. An ord past the last child
		// makes ref null, and el is then prepended.
		el.parent = this;
		XmlElement ref = this.getChildAt(ord);
		this.insertNode(ref, el);
	}

	public void insertChild(XmlElement el, int ord)
	{
		this.insertChildAt(el, ord);
	}

	public void clear()
	{
		// Children lose their parent link but keep their sibling links; the counters and the cache
		// are then reset.
		XmlElement child = firstChild;
		while (child != null)
		{
			child.parent = null;
			child = child.nextSibling;
		}
		firstChild = null;
		this.lastChild = null;
		childrenCache = null;
		this.childCount = 0;
	}

	public String getText()
	{
		return this.text.toString();
	}

	public void setText(String text)
	{
		this.text = text;
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}
}
