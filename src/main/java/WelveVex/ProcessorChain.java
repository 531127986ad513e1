package WelveVex;

import java.util.List;

/**
 * The nodes a group or a correlated subquery runs, in order. Prepared against the source they
 * run on, evaluated against the current row of an outer query, and handing their results to the
 * matching nodes of the query that uses them.
 */
public class ProcessorChain
{
    private final List<GroupChildNode> processors;

    /** The source the nodes were attached to, or null. */
    private ResultSource source;

    public ProcessorChain(List<GroupChildNode> processors)
    {
        this.processors = processors;
    }

    /**
     * The nodes, in order; the list itself, not a copy.
     */
    public List<GroupChildNode> getProcessors()
    {
        return this.processors;
    }

    public int size()
    {
        return this.processors.size();
    }

    public GroupChildNode get(int index)
    {
        return this.processors.get(index);
    }

    /**
     * Prepares each node against the source.
     */
    public void prepare(ResultSource source) throws Exception
    {
        for (GroupChildNode processor : this.processors)
        {
            processor.visit(source);
        }
    }

    /**
     * Keeps the source the nodes run on and prepares them against it.
     */
    public void attach(ResultSource source) throws Exception
    {
        this.source = source;
        prepare(source);
    }

    /**
     * Runs each node on a row.
     */
    public void execute(ItemList6 row) throws Exception
    {
        for (GroupChildNode processor : this.processors)
        {
            processor.resolve(row);
        }
    }

    /**
     * Evaluates each node against a row of the outer query and keeps the value as its result.
     */
    public void attachRow(ItemList6 row) throws Exception
    {
        for (GroupChildNode processor : this.processors)
        {
            processor.setResult(processor.evaluate(row));
        }
    }

    /**
     * Hands each given node the result of the first node of the chain that matches it; a node
     * that no node of the chain matches is left as it is.
     */
    public void processAll(List<TreeNode3> nodes) throws Exception
    {
        if (nodes == null)
            return;
        for (TreeNode3 node : nodes)
        {
            for (GroupChildNode processor : this.processors)
            {
                if (processor.adopt(node, this.source))
                {
                    node.setResult(processor.getResult());
                    break;
                }
            }
        }
    }
}
