package WelveVex;

/**
 * A node of a parsed statement (a table, a named item, a predicate) that hands itself to a
 * Visitor.
 */
public interface Visitor3
{
	void visit(Visitor visitor) throws Exception;
}
