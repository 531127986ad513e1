package WelveVex;

/**
 * Walks the nodes of a parsed statement: tables, statements, named items and conditions.
 */
public interface Visitor
{
	void visit(TableReference table) throws Exception;

	void visit(StatementNode node) throws Exception;

	void visit(NamedNode node) throws Exception;

	void visit(AbstractExpression expression) throws Exception;
}
