/*
 * Walks the nested parts of a parsed statement and hands each inner node, together with one
 * Criteria, to a NodeVisitor. Exceptions are collected into a caller-owned list instead of
 * stopping the walk at the first one. Table references recurse through their parent and joined
 * tables. FieldRef fields, wrapped expressions, subqueries and the ValueWrapper sides of
 * comparisons are forwarded to the target.
 */
package WelveVex;

import java.util.List;

final class ErrorCollectingVisitor3 implements Visitor {
	private final NodeVisitor target;
	private final List<Exception> errors;
	private final Criteria context;

	public ErrorCollectingVisitor3(final NodeVisitor target,
			final List<Exception> errors, final Criteria context) {
		this.target = target;
		this.errors = errors;
		this.context = context;
	}

	@Override
	public void visit(final TableReference table) throws DatabaseException {
		// The nested and parent branches catch separately, so a failure in one still lets the
		// other run.
		if (table.hasNested()) {
			try {
				target.visit(table.getNested(), context);
			} catch (Exception ex) {
				errors.add(ex);
			}
		}
		if (table.hasParent()) {
			try {
				// Exceptions from the whole parent chain, including that parent's joined tables,
				// are recorded here.
				visit(table.getParent());
			} catch (Exception ex2) {
				errors.add(ex2);
			}
		}
		TableReference currentInfo = table;
		// Errors from joined tables are not caught here and propagate to the caller.
		if (currentInfo.hasCondition()) {
			final JoinSpec join = currentInfo.getCondition();
			visit(join.getJoinedColumn());
			currentInfo = join.getJoinedColumn();
		}
	}

	@Override
	public void visit(final StatementNode statement)
			throws DatabaseException {
	}

	@Override
	public void visit(final NamedNode field) throws DatabaseException {
		// The child of a FieldRef is cast to ValueWrapper; a failing cast is caught and recorded
		// like any other error.
		if (field instanceof FieldRef) {
			try {
				target.visit(
						((ValueWrapper) field.getChild()).getValue(),
						context);
			} catch (Exception ex) {
				errors.add(ex);
			}
		}
	}

	@Override
	public void visit(final AbstractExpression expr) throws DatabaseException {
		if (expr instanceof WrappedExpression) {
			try {
				target.visit(((WrappedExpression) expr).getExpression(),
						context);
			} catch (Exception ex) {
				errors.add(ex);
			}
		} else if (expr instanceof SubqueryNode) {
			try {
				target.visit(((SubqueryNode) expr).getInner(), context);
			} catch (Exception ex2) {
				errors.add(ex2);
			}
		} else if (expr instanceof ComparisonCondition) {
			// Each side is checked on its own; a side that is not a ValueWrapper is skipped.
			final ComparisonCondition c = (ComparisonCondition) expr;
			if (c.getLeft() instanceof ValueWrapper) {
				try {
					target.visit(
							((ValueWrapper) c.getLeft()).getValue(),
							context);
				} catch (Exception ex3) {
					errors.add(ex3);
				}
			}
			if (c.getRight() instanceof ValueWrapper) {
				try {
					target.visit(
							((ValueWrapper) c.getRight()).getValue(),
							context);
				} catch (Exception ex4) {
					errors.add(ex4);
				}
			}
		}
	}
}
