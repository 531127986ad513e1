/*
 * A syntax-tree node that holds one piece of text. Visiting it does nothing. Cloning builds a
 * blank node, then copyFrom copies the base fields and the text.
 */
package WelveVex;

final class NameExpression extends StatementNode {
	private String text;

	public NameExpression(String text) throws Exception {
		super(null);

		this.text = text;
	}

	private NameExpression() {
		super(null);
	}

	@Override
	public void visit(Visitor visitor) throws Exception {
	}
	
	@Override
	public Object clone() {
		NameExpression clone = new NameExpression();
		clone.copyFrom(this);
		return clone;
	}

	@Override
	protected void copyFrom(StatementNode other) {
		super.copyFrom(other);
		text = ((NameExpression) other).text;
	}
}
