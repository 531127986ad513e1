/*
 * Supports table-valued functions used through cross apply. Positional arguments are read from the
 * FunctionExpression owning a scope: index 0 is the column reference, 1 is RootPath and 2 is
 * Flags, and the last two must be constants. addCrossApplyColumns rewrites a copy of the statement
 * with CrossApplyRewriter. It then appends one column per function scope, named __ca__1, __ca__2
 * and so on, holding that function's first argument.
 */
package WelveVex;

class TableFunctionHelper {

	public static AbstractTaggedValue getFirstArgument(Scope curScope) throws Exception {
		return getArgument(curScope, 0);
	}

	/**
	 * An absent argument gives null; a non-constant one throws SqlException naming RootPath and
	 * the function.
	 */
	public static String getRootPathArgument(Scope curScope) throws Exception {
		AbstractTaggedValue val = getArgument(curScope, 1);
		if (val != null) {
			if (!val.isConstructed()) {
				throw ErrorFactory.formatError("SqlException", "Argument '{0}' to table-valued function '{1}' must be a constant expression.", new Object[]{"RootPath", getFunctionName(curScope)});
			}
			return val.getTagValue().getString("");
		}
		return null;
	}

	/**
	 * An absent argument gives 0; a non-constant one throws SqlException.
	 */
	public static int getFlagsArgument(Scope curScope) throws Exception {
		AbstractTaggedValue val = getArgument(curScope, 2);
		if (val != null) {
			if (!val.isConstructed()) {
				throw ErrorFactory.formatError("SqlException", "Argument '{0}' to table-valued function '{1}' must be a constant expression.", new Object[]{"Flags", getFunctionName(curScope)});
			}
			return val.getTagValue().getInt(0);
		}
		return 0;
	}

	/**
	 * Returns null when the function has target or fewer arguments, so index 2 needs at least
	 * three.
	 */
	public static AbstractTaggedValue getArgument(Scope curScope, int target) {
		FunctionExpression node = curScope.getOwner();
		if (node.getArgs().size() > target) {
			return node.getArgs().get(target);
		}
		return null;
	}

	public static String getFunctionName(Scope curScope) {
		return curScope.getOwner().getName();
	}

	/**
	 * firstColumns is an out parameter. Element 0 receives the select-list size after the rewrite
	 * but before the argument columns are appended: 3 items and two function scopes give 3 there
	 * and a list of 5.
	 */
	public static DataMetadata addCrossApplyColumns(Binding srcBinding, int[] firstColumns) throws Exception {
		// Cloning leaves the source binding's statement unchanged.
		ParsedStatement newStatement = (ParsedStatement)srcBinding.getPayload().clone();
		new CrossApplyRewriter().rewriteQuery(newStatement);
		firstColumns[0] = newStatement.asSelect().getList().size();
		newStatement = appendArgumentColumns(srcBinding.getPayload(), newStatement);
		DataMetadata newBinding = new DataMetadata(newStatement, srcBinding.getType(), null, srcBinding.getLabel());
		newBinding.setProperties(srcBinding.getProperties());
		return newBinding;
	}

	private static ParsedStatement appendArgumentColumns(ParsedStatement statement, ParsedStatement newStatement) throws Exception {
		Query sel = newStatement.asSelect();
		// Scopes come from the original statement, not the rewritten copy. Each parent scope adds
		// one column, and a function with no first argument throws.
		Scope curScope = statement.asSelect().getParent().getTypeInfo();
		CloneableArrayList exprs = sel.getList();
		int funcNum = 0;
		while (curScope != null) {
			funcNum++;
			AbstractTaggedValue arg = getFirstArgument(curScope);
			if (arg == null) {
				throw ErrorFactory.formatError("SqlException", "Table-valued function '{0}' requires a column reference as the first argument.", new Object[0]);
			}
			String targetName = "__ca__" + funcNum;
			NamedNode newExpr = rewriteArgument(arg, targetName);
			exprs.add(newExpr);
			curScope = curScope.getParent();
		}
		sel.setList(exprs);
		return new ParsedStatement(sel);
	}

	// Wraps the argument in a node of matching kind named targetName
	private static NamedNode rewriteArgument(AbstractTaggedValue arg, String targetName) throws Exception {
		// The first matching type wins, so the order of checks decides the result for a value of
		// several types. A bare BinaryExpression2 becomes a ResolvedTypeRef, a ValueWrapper
		// becomes a FieldRef, and any other type throws.
		if (arg instanceof ParameterExpression) {
			ParameterExpression paramCol = (ParameterExpression)arg;
			return new ParameterExpression(paramCol.getTable(), paramCol.getName(), targetName);
		}
		if (arg instanceof LiteralNode) {
			LiteralNode literal = (LiteralNode)arg;
			return new LiteralNode(targetName, (ValueExpression)literal.getChild());
		}
		if (arg instanceof FunctionExpression) {
			FunctionExpression func = (FunctionExpression)arg;
			return new FunctionExpression(func.getName(), targetName, func.getArgs(), func.getResultMeta());
		}
		if (arg instanceof ResolvedTypeRef) {
			ResolvedTypeRef subquery = (ResolvedTypeRef)arg;
			return new ResolvedTypeRef(targetName, (BinaryExpression2)subquery.getChild());
		}
		if (arg instanceof BinaryExpression2) {
			BinaryExpression2 expression = (BinaryExpression2)arg;
			return new ResolvedTypeRef(targetName, expression);
		}
		if (arg instanceof ValueExpression) {
			ValueExpression value = (ValueExpression)arg;
			return new LiteralNode(targetName, value);
		}
		if (arg instanceof ValueWrapper) {
			ValueWrapper value = (ValueWrapper)arg;
			return new FieldRef(targetName, value);
		}
		throw Messages3.create("simplifyCrossApplyQuery", "Invalid expression type", new Object[0]);
	}

	static class CrossApplyRewriter extends RewritingVisitor {

		private Scope applyNode;

		private CrossApplyRewriter() {
		}

		@Override
		protected TableReference rewriteSelect(TableReference node) throws Exception {
			// A table reference carrying a scope becomes the fallback applyNode. It is replaced by
			// a copy whose last two constructor arguments are null.
			if (node.hasTypeInfo()) {
				applyNode = node.getTypeInfo();
				return new TableReference(node.getCatalog(), node.getSchema(), node.getTable(), node.getAlias(), node.getCondition(), node.getParent(), node.getNested(), node.getSource(), null, null);
			}
			return node;
		}

		@Override
		protected AbstractExpression rewriteCondition(AbstractExpression node) throws Exception {
			// A null operand from rewriteValue drops the whole condition. A changed operand
			// rebuilds it, and an unchanged one falls through to the base rewrite.
			if (node instanceof LogicalExpression) {
				return rewriteFilter((LogicalExpression)node);
			}
			if (node instanceof SubqueryNode) {
				SubqueryNode dest = (SubqueryNode)node;
				AbstractTaggedValue op = rewriteValue(dest.getLeft());
				if (op == null) {
					return null;
				}
				if (op != dest.getLeft()) {
					return new SubqueryNode(op, dest.getInner(), dest.isOuter(), dest.getOperator());
				}
			} else if (node instanceof ComparisonCondition) {
				ComparisonCondition other = (ComparisonCondition)node;
				AbstractTaggedValue src = rewriteValue(other.getFirst());
				if (other.getSecond() == null) {
					if (src == null) {
						return null;
					}
					if (src != other.getFirst()) {
						return new ComparisonCondition(src, other.getOperatorType(), other.getOperatorKind(), null, other.getThird());
					}
				} else {
					AbstractTaggedValue d0 = rewriteValue(other.getSecond());
					AbstractTaggedValue d1 = rewriteValue(other.getThird());
					// A missing third operand is allowed; every operand that is present must survive.
					if (src == null || d0 == null || (d1 == null && other.getThird() != null)) {
						return null;
					}
					if (src != other.getFirst() || d0 != other.getSecond() || d1 != other.getThird()) {
						return new ComparisonCondition(src, other.getOperatorType(), other.getOperatorKind(), d0, d1);
					}
				}
			}
			return super.rewriteCondition(node);
		}

		private AbstractExpression rewriteFilter(LogicalExpression node) throws Exception {
			AbstractTaggedValue r0 = rewriteValue(node.getLeft());
			AbstractTaggedValue r1 = rewriteValue(node.getRight());
			// Under And, a dropped side leaves the other: a = 1 AND x = 2, with x in the apply
			// scope, keeps a = 1. Under any other operator both sides must survive, or the whole
			// expression is dropped.
			if (r0 != null && r1 != null || node.getOperator() == LogicalOperator.And) {
				if (r0 == null) {
					if (r1 instanceof AbstractExpression) {
						return (AbstractExpression)r1;
					}
					return null;
				}
				if (r1 == null) {
					if (r0 instanceof AbstractExpression) {
						return (AbstractExpression)r0;
					}
					return null;
				}
				if (r0 == node.getLeft() && r1 == node.getRight()) {
					return node;
				} else {
					return new LogicalExpression(r0, node.getOperator(), r1);
				}
			}
			return null;
		}

		@Override
		protected NamedNode rewriteCall(NamedNode node) throws Exception {
			// A column reference found in the apply scope is removed by returning null.
			if (isOuterReference(node)) {
				return null;
			}
			return node;
		}

		private boolean isOuterReference(NamedNode node) {
			if (node instanceof ParameterExpression) {
				// Column references found in the apply scope
				Scope ownerScope = getApplyNode();
				if (ownerScope != null) {
					return ownerScope.hasEntry(node, true);
				}
			}
			return false;
		}

		private Scope getApplyNode() {
			// The scope of the current node's parent takes precedence; applyNode is used only when
			// that scope is null.
			Scope refScope = currentNode.getParent().getTypeInfo();
			return refScope != null?refScope:applyNode;
		}

	}

}
