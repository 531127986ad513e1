/*
 * Builds a tree of named nodes with doubly linked children and looks nodes up by path. findPath
 * and navigate take slash-separated steps with 1-based indexes, while resolve takes PathTokenizer
 * steps with 0-based indexes; both set arrayIndex on the node an index picks. getPointerPath and
 * getJsonPath rebuild a path by walking parent links up to the root, using arrayIndex for unnamed
 * nodes. appendChild, insertAt and removeChild keep firstChild, lastChild and childCount in step.
 */
package WelveVex;

import java.util.StringTokenizer;
import java.util.Vector;

public class JsonPathNode2 extends Attribute {
	private JsonPathNode2 parent;
	private JsonPathNode2 prev;
	private JsonPathNode2 next;
	private JsonPathNode2 firstChild;
	private JsonPathNode2 lastChild;

	StringBuffer text = new StringBuffer();
	int startIndex;
	int scanCount;
	int initialIndex;
	private int childCount = 0;
	private String name = "";
	private int arrayIndex = 0;
	private int tag = 0;

	public JsonPathNode2() {
	}

	public JsonPathNode2(JsonPathNode2 parent, int start) {
		this(parent, "", start);
	}

	public JsonPathNode2(JsonPathNode2 parent, String name, int start) {
		this.name = name;
		this.parent = parent;
		startIndex = start;
		initialIndex = start;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	private String nameOrIndex() {
		// An unnamed node stands for an array element and shows as [arrayIndex], which stays 0
		// until navigate or resolve picks the node by index.
		return (name.length() > 0) ? name : "[" + arrayIndex + "]";
	}

	public String getPath(boolean json) {
		return (json) ? getJsonPath() : getPointerPath();
	}

	public String getPointerPath() {
		String parentPath = "";
		if (parent != null)
			parentPath = parent.getPointerPath();
		// The root contributes its own step too, so a root named json with child a gives /json/a.
		return parentPath + "/" + nameOrIndex();
	}

	private String segment() {
		if (name.length() > 0)
			return (name.equals("json")) ? "$" : "['" + name + "']";
		return "[" + arrayIndex + "]";
	}

	public String getJsonPath() {
		String parentPath = "";
		if (parent != null)
			parentPath = parent.getJsonPath();
		return parentPath + segment();
	}

	public int getChildCount() {
		return childCount;
	}

	public JsonPathNode2 getFirstChild() {
		return firstChild;
	}

	public JsonPathNode2 getLastChild() {
		return lastChild;
	}

	public JsonPathNode2 getNext() {
		return next;
	}

	public JsonPathNode2 getPrev() {
		return prev;
	}

	public JsonPathNode2 getParent() {
		return parent;
	}

	public int getNumChildren() {
		return childCount;
	}

	public Vector getChildren() {
		Vector temp = new Vector(childCount);
		JsonPathNode2 child = firstChild;
		while (child != null) {
			// Each entry is a detached copy carrying only name, start index and text, so changing
			// it leaves this tree alone.
			JsonPathNode2 ch = new JsonPathNode2(null, child.name,
					child.startIndex);
			ch.setText(child.getText());
			temp.add(ch);
			child = child.next;
		}
		return temp;
	}

	public int childCountOf(String name) {
		// The result is the parent's total child count; name is not used, and a root gives 0.
		if (parent != null)
			return parent.childCount;
		return 0;
	}

	public JsonPathNode2 findPath(String path) {
		return navigate(new StringTokenizer(path, "/"));
	}

	public JsonPathNode2 navigate(StringTokenizer st) {
		return navigate(st, false, false);
	}

	public JsonPathNode2 navigate(StringTokenizer st, boolean b) {
		return navigate(st, b, false);
	}

	public JsonPathNode2 navigate(StringTokenizer st, boolean reverse, boolean f) {
		JsonPathNode2 value = null;
		// StringTokenizer drops empty tokens, so a leading slash is ignored, while an empty path
		// throws NoSuchElementException here.
		String section = st.nextToken();
		if (section.equals((".")))
			value = this;
		else if (section.equals(".."))
			value = parent;
		else {
			int offset = 0;
			int start = 0;
			String param = "";

			if ((offset = section.indexOf('[')) > -1) {
				// A step such as item[2] splits into section item and param 2; a [ with no later ]
				// makes substring throw.
				param = section.substring(offset + 1, section.indexOf(']', offset))
						.trim();
				section = section.substring(0, offset).trim();
			}

			if (param.length() > 0 && firstChild != null) {
				if (isNumeric(param)) {
					int index = parseIndex(param);
					// f shifts a 0-based index up to the 1-based count used below.
					if (f)
						index++;

					// The bound is the count of all children, not only of those matching section.
					if (index < 1 || index > childCount)
						return null;

					if (!reverse) {
						// Counts down on each matching child, so item[2] over children a, item,
						// item stops at the second item; arrayIndex keeps the unshifted param.
						value = firstChild;
						while (value != null) {
							if (value.matches(section))
								index--;
							if (index == 0)
								break;
							value = value.next;
						}
						if (value != null)
							value.arrayIndex = parseIndex(param);
					} else {
						// In reverse mode only index 1 is accepted and no child is chosen; the
						// check after this block returns this node when it matches.
						if (index != 1)
							return null;
					}
				} else if (param.startsWith("last()")) {
					int offs = 0;
					if ((offset = param.indexOf('-')) > -1) {
						String o = param.substring(offset + 1).trim();
						if (isNumeric(o))
							offs = parseIndex(o);
						else
							return null;
					}
					value = lastChild;
					// With last()-1 the walk below skips one match from the end, and arrayIndex
					// becomes childCount minus 1.
					int target = value.parent.childCount - offs;
					while (true) {
						if (value == null)
							break;
						if (value.matches(section)) {
							if (offs == 0)
								break;
							offs--;
						}
						value = value.prev;
					}

					if (value != null)
						value.arrayIndex = target;
				} else
					return null;
			} else {
				if (!reverse) {
					value = firstChild;
					while (value != null) {
						if (value.matches(section))
							break;
						value = value.next;
					}
				}
			}
		}

		// Reverse mode yields this node when it matches section; only the first step can be
		// reverse, since the recursion passes false but keeps f.
		if (reverse && matches(section))
			value = this;

		if (st.hasMoreTokens() && value != null)
			return value.navigate(st, false, f);

		return value;
	}

	public JsonPathNode2 resolve(PathTokenizer path) {
		JsonPathNode2 value = null;
		String section = path.next();
		if (section.equals("@") || section.equals("$"))
			value = this;
		else if (section.equals(".."))
			value = null;
		else {
			int offset = 0;
			int start = 0;
			String param = "";
			if ((offset = section.indexOf("[")) > -1) {
				param = section.substring(offset + 1, section.indexOf("]", offset))
						.trim();
				section = section.substring(0, offset).trim();
			}

			if (param.length() > 0 && firstChild != null) {
				if (isNumeric(param)) {
					int index = parseIndex(param);
					// Here indexes are 0-based: [0] picks the first matching child, because index
					// drops below zero there.
					if (index < 0 || index >= childCount)
						return null;
					value = firstChild;
					while (value != null) {
						if (value.matches(section))
							index--;
						if (index < 0)
							break;
						value = value.next;
					}
					if (value != null)
						value.arrayIndex = parseIndex(param);
				} else if (param.startsWith("last()")) {
					int offs = 0;
					if ((offset = param.indexOf("-")) > -1) {
						String o = param.substring(offset + 1).trim();
						if (isNumeric(o))
							offs = parseIndex(o);
						else
							return null;
					}
					value = lastChild;
					int target = value.parent.childCount - offs;
					while (true) {
						if (value == null)
							break;
						if (value.matches(section)) {
							if (offs == 0)
								break;
							offs--;
						}
						value = value.prev;
					}

					if (value != null)
						value.arrayIndex = target;
				} else
					return null;
			} else {
				value = firstChild;
				while (value != null) {
					if (value.matches(section))
						break;
					value = value.next;
				}
			}
		}
		if (path.hasNext() && value != null)
			return value.resolve(path);
		return value;
	}

	public boolean matches(String what) {
		// An empty step or * matches any child; other names compare ignoring case.
		return ((what.length() == 0) || what.equals("*")) ? true : name
				.equalsIgnoreCase(what);
	}

	private static boolean isNumeric(String text) {
		for (int i = 0; i < text.length(); i++) {
			if (!Character.isDigit(text.charAt(i)))
				return false;
		}
		return true;
	}

	private static int parseIndex(String text) {
		int num = 0;
		for (int i = 0; i < text.length(); i++)
			num = (num * 10) + (text.charAt(i) - '0');
		return num;
	}

	public void appendChild(JsonPathNode2 node) {
		node.parent = this;
		insertAfter(lastChild, node);
	}

	private void insertAfter(JsonPathNode2 at, JsonPathNode2 node) {
		// The count rises before linking; an empty list or a null anchor puts the node first.
		childCount++;

		if (firstChild == null || lastChild == null || at == null) {
			addFirst(node);
		} else {
			JsonPathNode2 nextNode = at.next;
			at.next = node;
			node.prev = at;
			node.next = nextNode;

			if (nextNode == null)
				lastChild = node;
			else
				nextNode.prev = node;
		}
	}

	private void addFirst(JsonPathNode2 node) {
		if (firstChild == null) {
			lastChild = node;
			firstChild = lastChild;
			node.next = null;
			node.prev = null;
		} else {
			node.next = firstChild;
			firstChild.prev = node;
			firstChild = node;
		}
	}

	public void removeNamed(String path) {
		removeChild(findPath(path));
	}

	public void removeChild(JsonPathNode2 node) {
		// Nodes of other parents are ignored; the removed node keeps its own parent and sibling
		// fields.
		if (node.parent != this)
			return;

		childCount--;
		JsonPathNode2 p = node.prev;
		JsonPathNode2 n = node.next;
		if (p == null)
			firstChild = n;
		else
			p.next = n;

		if (n == null)
			lastChild = p;
		else
			n.prev = p;
	}

	public void removeAt(int nIndex) {
		JsonPathNode2 node = getChildAt(nIndex);
		if (node != null)
			removeChild(node);
	}

	public JsonPathNode2 findChild(String name) {
		JsonPathNode2 child = firstChild;
		while (child != null) {
			if (child.matches(name))
				break;
			child = child.next;
		}
		return child;
	}

	public JsonPathNode2 getChildAt(int nIndex) {
		JsonPathNode2 child = firstChild;
		while (nIndex-- > 0 && child != null)
			child = child.next;
		return child;
	}

	public void insertAt(JsonPathNode2 node, int nIndex) {
		node.parent = this;
		// The node goes after the child at nIndex, so 0 puts it second; an nIndex past the end
		// yields null and puts it first.
		insertAfter(getChildAt(nIndex), node);
	}

	public void addAt(JsonPathNode2 node, int atWhere) {
		insertAt(node, atWhere);
	}

	public String getText() {
		return text.toString();
	}

	public void setText(String text) {
		this.text.setLength(0);
		this.text.append(text);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
