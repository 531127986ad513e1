/*
 * A rewriting visitor that precomputes constant expressions and replaces them with literal values,
 * and that turns subqueries in the column list into true or false literals by running them.
 * rewriteQuery records the outer statement before handing control to the base visitor, so each
 * subquery it runs is linked to that statement. foldConstant evaluates only deterministic,
 * non-volatile, non-aggregate expressions, using a ConnectionContext3 that getContext builds once
 * and then reuses.
 */
package WelveVex;

public class ColumnsRewriter extends RewritingVisitor {

	private final CDataConnection connection;
	private ConnectionContext3 ctx;
	private ExpressionRewriter2 resolver;
	// The statement being rewritten; subqueries run here are nested in it.
	private ParsedStatement outerStatement;

	public ColumnsRewriter(CDataConnection connection) {
		this.connection = connection;
		this.resolver = connection.getExpressionRewriter();
	}

	@Override
	public boolean rewriteQuery(ParsedStatement query) throws Exception {
		this.outerStatement = query;
		return super.rewriteQuery(query);
	}

	@Override
	protected AbstractTaggedValue rewriteValue(AbstractTaggedValue value) throws Exception {
		// Folding applies to these value types in any clause; a value that cannot be folded falls
		// through to the base rewrite.
		if ((value instanceof FunctionExpression) || (value instanceof ResolvedTypeRef) || (value instanceof BinaryExpression2)) {
			ValueExpression output = this.foldConstant(value);
			if (output != null) {
				return output;
			}
		} else if ((value instanceof WrappedExpression) && (this.clauseType == QueryClause.COLUMNS)) {
			WrappedExpression expr = (WrappedExpression)value;
			Query query = expr.getExpression();
			if (query != null) {
				// The subquery is written back to SQL and run as a separate statement.
				QueryBuilder builder = QueryBuilder.createDefault();
				builder.getOptions().setEnabled(true);
				builder.appendNode((StatementNode)query);
				String newSql = builder.build();
				BaseStatement2 newStmt = new QueryStatementFactory().createStatement(this.connection, 1, newSql);
				// Linking the new statement to the outer one lets the subquery resolve references
				// to it.
				newStmt.getQuery().setOuterStatement(this.outerStatement);
				ResultSet2 rows = null;

				ValueExpression result;
				try {
					rows = newStmt.execute((ParamList)null);
					// The subquery becomes a boolean literal: false when it returns no rows, true
					// otherwise.
					if (!rows.hasRows()) {
						return new ValueExpression(ValueType.BOOLEAN, "false");
					}

					result = new ValueExpression(ValueType.BOOLEAN, "true");
				} finally {
					// Close errors are ignored so they cannot hide the computed result or an
					// exception from execute.
					if (rows != null) {
						try {
							rows.close();
						} catch (Exception e) {
							;
						}
					}

				}

				return result;
			}
		}

		return super.rewriteValue(value);
	}

	@Override
	protected NamedNode rewriteCall(NamedNode func) throws Exception {
		if (this.clauseType == QueryClause.COLUMNS) {
			if (func instanceof ParameterExpression) {
				ParameterExpression expr = (ParameterExpression)func;
				AbstractTaggedValue value = expr.getValue();
				// A parameter whose value is a function call keeps its name and alias but gets the
				// rewritten value.
				if (value != null && value instanceof FunctionExpression) {
					return new ParameterExpression(expr.getName(), expr.getAlias(), this.rewriteValue(value));
				}
			} else if ((func instanceof FunctionExpression) || (func instanceof ResolvedTypeRef)) {
				ValueExpression output = this.foldConstant(func);
				if (output != null) {
					// The alias is kept so the column name is unchanged after folding.
					return new LiteralNode(func.getAlias(), output);
				}
			}
		}

		return super.rewriteCall(func);
	}

	/**
	 * Returns null whenever the expression is not foldable or evaluation throws, and callers then
	 * keep the original node.
	 */
	private ValueExpression foldConstant(AbstractTaggedValue func) throws Exception {
		boolean execute = false;
		StreamHandler fn = this.resolver.transform(func);
		if (func instanceof FunctionExpression) {
			Invocable entry = null;

			try {
				// This call also creates the shared context; a failed lookup leaves entry null, so
				// the function is not folded.
				entry = fn.getInvocable(this.getContext());
			} catch (Exception e) {
				;
			}

			execute = entry != null && !entry.isVolatile() && !entry.isAggregate() && fn.isDeterministic();
		} else if ((func instanceof ResolvedTypeRef) || (func instanceof BinaryExpression2)) {
			execute = fn.isDeterministic();
		}

		if (execute) {
			Object value = null;

			try {
				if (func instanceof FunctionExpression) {
					FunctionExpression call = (FunctionExpression)func;
					// Zero-argument calls found in the context's built-in map take their value
					// from that map instead of being executed.
					if (call.getArgs().size() == 0 && this.ctx.getBuiltinFunctions().containsKey(call.getName())) {
						value = this.ctx.getBuiltinFunctions().get(call.getName());
					}
				}

				if (value == null) {
					value = fn.execute(this.ctx, null);
				}

				ConversionInfo cinfo = fn.prepare(this.ctx);
				// Only cast functions pass their conversion info along with the value.
				ConversionInfo cast = fn instanceof CastFunction2 ? cinfo : null;
				return new ValueExpression(new Value(cinfo.type, value, this.connection.getDateTimeFormat(), cast));
			} catch (Exception e) {
				;
			}
		}

		return null;
	}

	/**
	 * The context captures the node that is current on the first call and is reused for all later
	 * folds.
	 */
	private ConnectionContext3 getContext() {
		if (this.ctx == null) {
			this.ctx = new ConnectionContext3(this.connection, this.currentNode, null);
		}

		return this.ctx;
	}
}
