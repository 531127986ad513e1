/*
 * Parses a view definition from a token stream and keeps its LOCAL flag, object name, optional
 * column list and the query that follows AS.
 */
package WelveVex;

public class CreateViewStatement2 extends StatementNode {
	private CloneableArrayList<NamedNode> columns;
	private boolean local;
	private Query selectStatement;

	/**
	 * Used only by clone, which fills the fields through copyFrom instead of parsing.
	 */
	private CreateViewStatement2(SqlDialect context) {
		super(context);

		this.columns = null;
		this.selectStatement = null;
	}

	public CreateViewStatement2(TokenStream cursor, SqlDialect context) throws Exception {
		super(context);

		this.columns = null;
		this.selectStatement = null;

		parse(cursor);
	}

	/**
	 * The stream must be at LOCAL or VIEW; tokens are taken in the order LOCAL, VIEW, name,
	 * optional parenthesised column list, AS, query.
	 */
	private void parse(TokenStream cursor) throws Exception {
		if (cursor.current().matchesText("LOCAL")) {
			this.local = true;
			cursor.next();
		}
		cursor.expect("VIEW");

		this.parent = ExpressionParser.parseObjectName(cursor, this.context);

		this.identifier = this.parent.getName();

		// Without a parenthesis columns stays null, so getAttributes returns null rather than an
		// empty list.
		if (cursor.current().equals(Token.OPEN_PAREN)) {
			cursor.next();

			this.columns = ExpressionParser.parseColumnList(cursor, this);
			cursor.expect(Token.CLOSE_PAREN.text);
		}

		cursor.expect("AS");

		this.selectStatement = ExpressionParser.parseQuery(cursor, this.context);
	}

	@Override
	public void visit(Visitor visitor) throws Exception {
	}

	@Override
	public Object clone() {
		CreateViewStatement2 other = new CreateViewStatement2(this.context);
		other.copyFrom(this);
		return other;
	}

	@Override
	protected void copyFrom(StatementNode other) {
		super.copyFrom(other);

		// The column list and query are copied by reference, so the clone and its source share
		// them.
		CreateViewStatement2 stmt = (CreateViewStatement2) other;

		this.columns = stmt.getAttributes();
		this.local = stmt.isLocal();

		this.selectStatement = stmt.getSelectStatement();
	}

	@Override
	public CloneableArrayList<NamedNode> getAttributes() {
		return this.columns;
	}

	public boolean isLocal() {
		return this.local;
	}

	public Query getSelectStatement() {
		return this.selectStatement;
	}
}
