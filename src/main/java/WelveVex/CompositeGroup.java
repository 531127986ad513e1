package WelveVex;

import java.util.ArrayList;
import java.util.List;

/**
 * Group node that contains sub-queries/groups
 */
public class CompositeGroup extends CorrelatedSubQuery
{
	/** Nodes to execute in the group */
	private ProcessorChain childList;

	/** Dummy child */
	private List<TableSource2> dummyChild;

	public CompositeGroup(List<GroupChildNode> children, ValueWrapper pathRef, String nodeName, TreeNode3 parent,
                          boolean hidden, ExecutionContext execCtx, EvalContext evalCtx)
	{
		// An empty or null child list is passed up as true; a null list would still fail at the
		// loop below.
		super(pathRef, nodeName, parent, hidden, (children == null || children.size() == 0 ? true : false), execCtx, evalCtx);

		// Create the execution list
		childList = new ProcessorChain(children);
		// Move each child from its previous parent into this group
		// and make this group its parent
		for (QueryNode2 child : children)
		{
			// A child already attached elsewhere is detached from its old parent before being
			// reparented here.
			TreeNode3 curParent = child.getParent();
			if(curParent != null)
				curParent.replaceChild(child, this);

			child.setParent((TreeNode3)this);
		}

		// An empty group always gets a single dummy child
		if (children.size() == 0)
		{
			dummyChild = new ArrayList<TableSource2>();
			// Gives an empty group one placeholder child, so getChildren never returns null for
			// it.
			TableSource2 dummy = new ExpressionColumn(new FunctionExpression("dummy", new CloneableArrayList<AbstractTaggedValue>()), this, new TableReference("dummy"));
			dummyChild.add(dummy);
		}
	}

	/**
	 * Shallow copy: the new list holds the same child objects, which the new group's constructor
	 * then reparents.
	 */
	protected List<GroupChildNode> copyChildren()
	{
		List<GroupChildNode> copy = new ArrayList<GroupChildNode>();
		for (GroupChildNode child : childList.getProcessors())
		{
			copy.add(child);
		}
		return copy;
	}

	/***
	 * Default implementation of replacing a child column.
	 */
	@Override
	public void replaceChild(TableSource2 oldChild, TableSource2 newChild)
	{
		// Only query nodes are accepted as replacements; any other element is silently ignored.
		if (!(newChild instanceof QueryNode2))
			return;

		// Pass the two items to the child elements
		List<GroupChildNode> childList = this.childList.getProcessors();
		for (int i=0; i<childList.size(); i++)
		{
			GroupChildNode child = childList.get(i);
			// Every child is asked to replace, so the old child may be swapped at any depth below
			// this group.
			child.replaceChild(oldChild, newChild);
		}

		// The dummy child may be the one being replaced
		if (dummyChild != null)
		{
			for (int i=0; i<dummyChild.size(); ++i)
			{
				if (oldChild == dummyChild.get(i))
				{
					dummyChild.set(i, newChild);
					return;
				}
			}
		}
	}

	@Override
	public List<TableSource2> getChildren()
	{
		// With real children a fresh list is returned; otherwise the dummy list itself, which
		// callers could change.
		if (childList.getProcessors().size() > 0)
		{
			List<TableSource2> children = new ArrayList<TableSource2>();
			for (TreeNode3 child : childList.getProcessors())
			{
				children.add((QueryNode2)child);
			}
			return children;
		}
		return dummyChild;
	}

	@Override
	protected AbstractColumn createSubQuery(ValueWrapper pathRef, String nodeName, TreeNode3 parent, boolean hidden,
                                    ExecutionContext execCtx, EvalContext evalCtx)
	{
		// The copy shares child objects, so building it moves those children to the new group.
		return new CompositeGroup(copyChildren(), pathRef, nodeName, parent, hidden, execCtx, evalCtx);
	}

	/**
	 * Composite nodes always report themselves as composite.
	 */
	@Override
	public boolean isComposite()
	{
		return true;
	}

	@Override
	public void visit(ResultSource source) throws Exception
	{
		// Prepare this node first
		super.visit(source);

		// Then prepare the children
		childList.prepare(source);
	}

	/***********************************************
	 * Default implementation of query node processing
	 */
	@Override
	public RowValue resolve(ItemList6 rowBase) throws Exception
	{
		// Let the child list process the row first
		this.childList.execute(rowBase);
		// Let the SubQuery process the rest of the query, like the result handler
		return super.resolve(rowBase);
	}


	@Override
	protected ProcessorChain collectColumns(Query query, ParamList params)
	{
		// The base columns are collected for their side effects; the child chain is what gets
		// returned.
		super.collectColumns(query, params);
		return this.childList;
	}

	/** Any non-null result is considered as valid. */
	@Override
	protected boolean isResultValid(ResultSet2 result) throws Exception
	{
		return result != null;
	}

	/** Dummy result returned - always boolean TRUE or FALSE */
	@Override
	protected RowValue buildResult(ResultSet2 result) throws Exception
	{
		// Only whether rows exist matters, so the group yields an existence test rather than
		// values.
		return result.hasRows() ? TernaryBool.TRUE : TernaryBool.FALSE;
	}

}
