/*
 * Immutable holder of a join's left and right expression pairs and its source frame type, all set
 * once in the constructor.
 */
package WelveVex;

public final class JoinParts {
	private final ExprPair left;

	private final ExprPair right;

	private final WindowFrameType source;

	public JoinParts(WindowFrameType source, ExprPair left, ExprPair right) {
		this.source = source;
		this.left = left;
		this.right = right;
	}

	public ExprPair getLeft() {
		return left;
	}

	public ExprPair getRight() {
		return right;
	}

	public WindowFrameType getSource() {
		return source;
	}
}
