/*
 * Resolves the columns of a union statement node. It first checks that both sides have the same
 * number of attributes, then builds the select list by expanding a wildcard over the first table
 * and resolving each resulting field. The overrides replace ordinary select and FROM handling: the
 * FROM list is the single wildcard item, join terms are the union's entries, tables are not
 * resolved, and row bounds come from the union's lower and upper bounds.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class UnionSelect extends ColumnResolver
{
	private NamedNode firstNode;

	UnionSelect(EvalContext ctx, ExecutionContext execContext, StatementNode node, AbstractContainer<EvalContext> parent)
	{
		super(ctx, execContext, node, parent);
	}

	@Override
	protected void resolveSelectList(CloneableArrayList<NamedNode> fieldList, ArrayList<TableReference> tables) throws Exception
	{
		CompositeSource us = (CompositeSource)getContext();

		// Check the number of operands on each union position
		CloneableArrayList operatorAttributes = us.getLeft().getAttributes();
		CloneableArrayList firstQueryAttributes = us.getRight().getAttributes();

		// The check is skipped when either side reports no attribute list.
		if (operatorAttributes != null && firstQueryAttributes != null && operatorAttributes.size() != firstQueryAttributes.size())
			throw new Exception("Queries combined using a UNION operator must have an equal number of expressions in their target lists");

		TableReference table = tables.get(0);

		NamedNode node = new WildcardSelectItem(table);
		// Kept so getFromItems returns this same item; if getFromItems runs first, it creates an
		// unbound wildcard instead.
		firstNode = node;

		Collection<QueryNode2> fields = expandSelectItems(new PlaceholderColumn(0, node.getName(), table), null, null, false, tables);

		for (Iterator<QueryNode2> iter = fields.iterator(); iter.hasNext();)
		{
			QueryNode2 field = iter.next();
			resolveColumn(field, tables);
		}
	}

	@Override
	protected TableReference toNode(StatementNode columnNode)
	{
		TableReference table = super.toNode(columnNode);

		// Fall back to the table of the right hand side
		if (table == null)
		{
			CompositeSource cs = (CompositeSource)columnNode;
			// Treats the node as a CompositeSource and uses the right operand's table.
			return cs.getRight().getMeta();
		}

		return table;
	}

	@Override
	protected CloneableArrayList<AbstractTaggedValue> getSelectTerms(StatementNode n) throws Exception
	{
		return null;
	}

	@Override
	protected CloneableArrayList<ExpressionRef> getJoinTerms(StatementNode n) throws Exception
	{
		CompositeSource cs = (CompositeSource)n;
		return cs.getEntries();
	}

	@Override
	protected void resolveFromTables(StatementNode n, ArrayList<TableReference> tables) throws Exception
	{
		// Do nothing for union nodes
	}

	@Override
	protected CloneableArrayList<NamedNode> getFromItems(StatementNode n) throws Exception
	{
		CloneableArrayList<NamedNode> el = new CloneableArrayList<NamedNode>();
		if (firstNode == null)
			firstNode = new WildcardSelectItem();

		el.add(firstNode);
		return el;
	}

	@Override
	protected TableReference wrapJoinChain(StatementNode cs, TableReference table)
	{
		return table;
	}

	@Override
	protected void resolveTableList(ArrayList<TableReference> tables)
	{
		// no need to resolve tables on a union
	}

	@Override
	protected void applyTableOptions(StatementNode n, ResultSource rs) throws Exception
	{
		CompositeSource cs = (CompositeSource)n;
		// Skips rows up to the lower bound, then seeks to the upper bound on the result source.
		rs.skipRows(cs.getLowerBound());
		rs.seekTo(cs.getUpperBound());
	}
}
