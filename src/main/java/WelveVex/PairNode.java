package WelveVex;

/**
 * Key and value node item.
 * <p>
 * A dictionary entry: its value is the key, and its single child the node the key maps to.
 */
class PairNode extends Node {
	protected PairNode(Object key, Node value) {
		super(key, Kind.Dictionary);
		addChild(value);
	}

	private PairNode() { super(); }

	@Override
	public Node copy() {
		PairNode result = new PairNode();
		result.copyFrom(this);
		return result;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return this.copy();
	}
}
