package WelveVex;

/**
 * A visitor of the statement nodes a normalization step hands it, such as a query or one of its
 * nested queries, with the metadata it resolves names against.
 */
public interface NodeVisitor {
    void visit(StatementNode node, Criteria c) throws Exception;
}
