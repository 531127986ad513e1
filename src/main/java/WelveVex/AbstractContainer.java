package WelveVex;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract composite node, which maintains a collection of
 * children nodes and an associated context, and can be visited with a ResultSource.
 * Extending classes must implement method {@link #visitGroup(int, ResultSource)}.
 */
public abstract class AbstractContainer<P> extends DelegatingVisitor<P>
{
    private List<Visitable<P>> children  = new ArrayList<Visitable<P>>();
    private StatementNode context;
    private P payload;

    protected AbstractContainer(P payload, StatementNode context, Visitable<P> delegate)
    {
        super(delegate);
        this.context = context;
        this.payload = payload;
    }

    private TableReference rootNode()
    {
        return toNode(getContext());
    }

    protected P getPayload()
    {
        return payload;
    }

    public List<Visitable<P>> getChildren()
    {
        return children;
    }

    public StatementNode getContext()
    {
        return context;
    }

    protected int getDepth()
    {
        int depth = 0;
        // Counts how many copy() steps it takes to reach null, starting from this container's
        // copy.
        Visitable<P> node = copy();
        while (node != null)
        {
            node = node.copy();
            depth++;
        }
        return depth;
    }

    protected void addChild(Visitable<P> child)
    {
        children.add(child);
    }

    /**
     * Failures while clearing are swallowed so the caller always continues.
     */
    protected void clearChildren()
    {
        try
        {
            clearList(children);
        }
        catch (Exception e)
        {
        }
    }

    protected void clearList(List<Visitable<P>> list)
    {
        list.clear();
    }

    /**
     * Visits the children with the operation, then this container.
     *
     * @param operation         Operation to execute
     * @throws Exception        on operation error
     */
    @Override
    protected <R> void visitDelegate(Operation2<R, P> operation) throws Exception
    {
        for (Visitable<P> child : getChildren())
        {
            child.accept(operation);
        }
        operation.execute(this, getPayload());
    }

    /**
     * Emits the groups of this container, then visits the nested containers
     * through {@link #visitChildren(int, ResultSource) } so that nesting can be taken into account.
     * @param table        the table
     * @throws Exception          on error
     */
    public void visit(ResultSource table) throws Exception
    {
        emit(table);
        visitChildren(0, table);
        table.setFlag(true);
    }

    /** add this container's groups to the row set at the depth of this container */
    public void emit(ResultSource table) throws Exception
    {
        ArrayList<TableReference> nodes = collectNodes(table, getContext());
        table.setGroupings(getDepth(), nodes);
    }

    /**
     * Nested containers run their visitGroup before this one, each at a depth one greater than its
     * parent.
     */
    private void visitChildren(int depth, ResultSource table) throws Exception
    {
        for (Visitable<P> child : getChildren())
        {
            AbstractContainer<?> group;
            if (child instanceof AbstractContainer)
                group = (AbstractContainer<?>)child;
            else
                continue;

            group.visitChildren(depth + 1, table);
        }
        visitGroup(depth, table);
    }

    /**
     * Collects the {@link TableReference} nodes of this container.
     * @param table            the result source for the table
     * @param context           the context of the container
     * @return                  the list of field nodes
     * @throws Exception        on error
     */
    protected ArrayList<TableReference> collectNodes(ResultSource table, StatementNode context) throws Exception
    {
        ArrayList<TableReference> nodes = new ArrayList<TableReference>();
        TableReference root = rootNode();
        if (root != null)
            nodes.add(root);
        return nodes;
    }

    /**
     * Throws NullPointerException if the context is null.
     */
    protected TableReference toNode(StatementNode context)
    {
        return context.getParent();
    }

    /**
     * Extending class implements the visit of this container at the given depth.
     *
     * @param depth             current depth
     * @param table             current table
     * @throws Exception        on error
     */
    protected abstract void visitGroup(int depth, ResultSource table) throws Exception;
}
