package WelveVex;

/**
 * Structure node item.
 * <p>
 * This class represents a structure tree node.
 *
 */

class StructValue extends Node {
	protected StructValue(Object _value) { super(_value, Kind.Struct); }
	private StructValue() { super(); }

	@Override
	public Node copy() {
		// Makes a fresh node and copies this node's state into it through copyFrom.
		StructValue result = new StructValue();
		result.copyFrom(this);
		return result;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// clone uses copy, so it never throws CloneNotSupportedException.
		return this.copy();
	}
}
