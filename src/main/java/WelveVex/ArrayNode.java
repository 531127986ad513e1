package WelveVex;

/**
 * Array node item.
 * <p>
 * An array named by its name whose value is the number of items it declares (-1 when the items
 * are added one by one); the item given to the constructor, if any, is its first child.
 */
class ArrayNode extends Node {
	protected ArrayNode(String name, Node item, int count) {
		super(Integer.valueOf(count), Kind.Array);
		setName(name);
		if (item != null) {
			addChild(item);
		}
	}

	private ArrayNode() { super(); }

	@Override
	public Node copy() {
		ArrayNode result = new ArrayNode();
		result.copyFrom(this);
		result.setName(getName());
		return result;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return this.copy();
	}
}
