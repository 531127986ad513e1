package WelveVex;

import java.util.HashSet;
import java.util.List;

/**
 * Gives each item of a select list a name of its own: an item whose alias, or name when it has
 * none, repeats an earlier one is aliased anew with a number after it (id, id_1, id_2, ...).
 * Wildcards are left as they are.
 */
final class DuplicateColumnRenamer extends ChainedVisitor {
	public DuplicateColumnRenamer(ChainedVisitor parent, List<Exception> errors) {
		super(parent, errors);
	}

	@Override
	public void visit(StatementNode node, Criteria criteria) throws Exception {
		// Only queries are processed; for a composite query each side names its own columns.
		SelectQuery sel = selectToVisit(node, criteria);
		if (sel == null) {
			return;
		}
		CloneableArrayList<NamedNode> items = sel.getTableRefs();

		// Names are compared without regard to case; every name given out is taken as well.
		HashSet<String> used = new HashSet<String>();
		for (NamedNode item : items) {
			String name = outputName(item);
			if (name != null) {
				used.add(name.toLowerCase());
			}
		}
		HashSet<String> seen = new HashSet<String>();
		for (int i = 0; i < items.size(); i++) {
			NamedNode item = items.get(i);
			String name = outputName(item);
			if (name == null) {
				continue;
			}
			if (seen.add(name.toLowerCase())) {
				continue;
			}
			String alias = name;
			for (int n = 1; used.contains(alias.toLowerCase()); n++) {
				alias = name + "_" + n;
			}
			NamedNode renamed = withAlias(item, alias);
			if (renamed != item) {
				items.set(i, renamed);
				used.add(alias.toLowerCase());
				seen.add(alias.toLowerCase());
			}
		}
	}

	/**
	 * The name the item has in the result: its alias, or its name when it has no alias; null for
	 * a wildcard.
	 */
	private static String outputName(NamedNode item) {
		if (item == null || item instanceof WildcardSelectItem || item.isWildcard()) {
			return null;
		}
		return item.hasAlias() ? item.getAlias() : item.getName();
	}

	/**
	 * A copy of the item under the new alias; an item of another kind is returned as it is.
	 */
	static NamedNode withAlias(NamedNode item, String alias) {
		if (item instanceof ParameterExpression) {
			return new ParameterExpression(item.getNamespace(), item.getName(), alias, item.getParent());
		}
		if (item instanceof FunctionExpression) {
			FunctionExpression call = (FunctionExpression) item;
			return new FunctionExpression(call.getName(), alias, call.getArgs(), call.getResultMeta());
		}
		if (item instanceof LiteralNode && item.getChild() instanceof ValueExpression) {
			return new LiteralNode(alias, (ValueExpression) item.getChild());
		}
		if (item instanceof ResolvedTypeRef && item.getChild() instanceof BinaryExpression2) {
			return new ResolvedTypeRef(alias, (BinaryExpression2) item.getChild());
		}
		return item;
	}
}
