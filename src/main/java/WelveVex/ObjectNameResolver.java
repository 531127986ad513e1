package WelveVex;

import java.util.List;

/**
 * Replaces the aliases that the items of a select list use for one another with the expressions
 * they name, so that no item depends on the alias of another: in SELECT a + 1 AS x, x * 2 AS y the
 * second item becomes (a + 1) * 2 AS y. Only unqualified column references are replaced, and an
 * item never by itself.
 */
final class ObjectNameResolver extends ChainedVisitor {
	public ObjectNameResolver(ChainedVisitor parent, List<Exception> errors) {
		super(parent, errors);
	}

	@Override
	public void visit(StatementNode node, Criteria criteria) throws Exception {
		// Only queries are processed; for a composite query each side is resolved on its own.
		SelectQuery sel = selectToVisit(node, criteria);
		if (sel == null) {
			return;
		}
		CloneableArrayList<NamedNode> items = sel.getTableRefs();
		for (int i = 0; i < items.size(); i++) {
			NamedNode item = items.get(i);
			NamedNode resolved = resolveItem(item, items);
			if (resolved != item) {
				items.set(i, resolved);
			}
		}
	}

	/**
	 * An item that is only another item's alias takes that item's expression under its own name;
	 * a function call or a computed item has the aliases inside it replaced.
	 */
	private static NamedNode resolveItem(NamedNode item, CloneableArrayList<NamedNode> items) {
		if (item instanceof ParameterExpression) {
			NamedNode target = aliasTarget(item, item, items);
			if (target == null) {
				return item;
			}
			String name = item.hasAlias() ? item.getAlias() : item.getName();
			return DuplicateColumnRenamer.withAlias(copyOf(target), name);
		}
		if (item instanceof FunctionExpression) {
			return resolveCall((FunctionExpression) item, item, items);
		}
		if (item instanceof ResolvedTypeRef && item.getChild() instanceof BinaryExpression2) {
			AbstractTaggedValue child = item.getChild();
			AbstractTaggedValue resolved = resolve(child, item, items);
			if (resolved != child && resolved instanceof BinaryExpression2) {
				return item.hasAlias() ? new ResolvedTypeRef(item.getAlias(), (BinaryExpression2) resolved)
						: new ResolvedTypeRef((BinaryExpression2) resolved);
			}
		}
		return item;
	}

	private static AbstractTaggedValue resolve(AbstractTaggedValue value, NamedNode owner, CloneableArrayList<NamedNode> items) {
		if (value instanceof ParameterExpression) {
			NamedNode target = aliasTarget((NamedNode) value, owner, items);
			return target == null ? value : expressionOf(target);
		}
		if (value instanceof FunctionExpression) {
			return resolveCall((FunctionExpression) value, owner, items);
		}
		if (value instanceof BinaryExpression2) {
			BinaryExpression2 binary = (BinaryExpression2) value;
			AbstractTaggedValue left = resolve(binary.getLeft(), owner, items);
			AbstractTaggedValue right = resolve(binary.getRight(), owner, items);
			if (left != binary.getLeft() || right != binary.getRight()) {
				return new BinaryExpression2(binary.getOperator(), left, right);
			}
		}
		return value;
	}

	private static NamedNode resolveCall(FunctionExpression call, NamedNode owner, CloneableArrayList<NamedNode> items) {
		CloneableArrayList<AbstractTaggedValue> args = new CloneableArrayList<AbstractTaggedValue>();
		boolean changed = false;
		for (AbstractTaggedValue arg : call.getArgs()) {
			AbstractTaggedValue resolved = resolve(arg, owner, items);
			changed |= resolved != arg;
			args.add(resolved);
		}
		if (!changed) {
			return call;
		}
		return new FunctionExpression(call.getName(), call.getAlias(), args, call.hasAlias(), call.getResultMeta());
	}

	/**
	 * The other aliased item that an unqualified column names by its alias, or null.
	 */
	private static NamedNode aliasTarget(NamedNode ref, NamedNode owner, CloneableArrayList<NamedNode> items) {
		if (ref.getNamespace() != null) {
			return null;
		}
		NamedNode target = ExpressionUtil.resolve(ref, items);
		if (target == ref || target == owner || !target.hasAlias()) {
			return null;
		}
		return target;
	}

	/**
	 * A copy of what the item selects, without its alias.
	 */
	private static AbstractTaggedValue expressionOf(NamedNode item) {
		if (item instanceof ParameterExpression) {
			return new ParameterExpression(item.getNamespace(), item.getName());
		}
		if (item instanceof FunctionExpression) {
			FunctionExpression call = (FunctionExpression) item.clone();
			return new FunctionExpression(call.getName(), call.getArgs(), call.getResultMeta());
		}
		if (item.getChild() != null) {
			return (AbstractTaggedValue) item.getChild().clone();
		}
		return (AbstractTaggedValue) item.clone();
	}

	/**
	 * A copy of the item, alias included, that withAlias can rename.
	 */
	private static NamedNode copyOf(NamedNode item) {
		return (NamedNode) item.clone();
	}
}
