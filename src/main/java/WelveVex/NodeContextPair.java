package WelveVex;

// Pairs up a parse-tree node with the node's context.
public class NodeContextPair {
    /**
     * Holds the context of this node.
     */
    public final QueryClause context;

    /**
     * A node in the parse-tree.
     */
    public final StatementNode node;
    /**
     * Initialize a new instance of this class.
     * @param node the parse-tree node.
     * @param context the node context.
     */
    public NodeContextPair(StatementNode node, QueryClause context){
        this.node = node;
        this.context = context;
    }
}
