/*
 * Passes each condition through the RewritingVisitor base. A DATE-column comparison against a
 * literal is first replaced by a comparison on the start of the following day. Column types come
 * from a per-table index built from the connection on the first candidate comparison and reused
 * afterwards.
 */
package WelveVex;

import java.sql.Types;
import java.util.Hashtable;

/**
 * Rewrites comparisons on <code>DATE</code> columns: <code>col <= value</code>
 * becomes <code>col < (value + 1 day)</code> and <code>col > value</code>
 * becomes <code>col >= (value + 1 day)</code>, with the time part dropped.
 */
final class TimestampRangeRewriter extends RewritingVisitor {
	/**
	 * Column metadata keyed by lower-cased table name, filled once by catalog.buildRowIndex.
	 */
	private Hashtable<String, ColumnInfoList> columnIndexes;
	private Connection2 catalog;

	public TimestampRangeRewriter(Connection2 catalog) throws Exception {
		this.catalog = catalog;
		columnIndexes = null;
	}

	@Override
	protected AbstractExpression rewriteCondition(AbstractExpression condition) throws Exception {
		if (condition instanceof ComparisonCondition) {
			ComparisonCondition cmp = (ComparisonCondition) condition;
			AbstractTaggedValue left = cmp.getLeft();
			AbstractTaggedValue right = cmp.getRight();

			// Only a ParameterExpression on the left with a ValueExpression on the right is
			// considered; the reversed order is left unchanged.
			if ((left instanceof ParameterExpression) && (right instanceof ValueExpression)) {
				NamedNode colRef = (NamedNode) left;

				if (columnIndexes == null) {
					columnIndexes = catalog.buildRowIndex(currentNode);
				}

				// An unqualified column is looked up with a null alias.
				TableReference entry = currentNode.tableNamed(colRef.getNamespace() == null ? null : colRef.getNamespace().getAlias());
				ColumnInfoList meta = columnIndexes.get(entry.getTable().toLowerCase());

				if (meta != null) {
					if (meta.indexOfColumn(colRef.getName(), colRef.getAlias()) != -1) {
						// Only DATE columns are rewritten; other column types pass through
						// unchanged.
						if (meta.getColumn(colRef.getName()).getTypeCode() == Types.DATE) {
							ValueExpression param = (ValueExpression) right;
							CompareOperator op = cmp.getOperator();

							// Only <= and > move their boundary: col <= day D becomes col < start
							// of D+1, and col > D becomes col >= start of D+1; < and >= are
							// untouched.
							if (op == CompareOperator.SMALLER_EQUAL || op == CompareOperator.BIGGER) {
								ValueExpression rewritten = null;
								// The parameter's integer value is read as a java.sql.Types code
								// to decide how the literal is parsed.
								int paramType = param.getIntValue();

								// A string literal is parsed as UTC, given one more day before the
								// time is dropped, and written back as a string literal.
								if (paramType == Types.VARCHAR) {
									DateTimeValue dtv = DateTimeValue.parseUtc(param.getStringValue(), false);
									dtv.addDays(1);
									DateTimeValue truncated = new DateTimeValue(dtv.getYear(), dtv.getMonth(), dtv.getDay());
									rewritten = new ValueExpression(ValueType.STRING, truncated.toString());
								} else if (paramType == Types.DATE || paramType == Types.TIMESTAMP) {
									// The day is added to the truncated copy, so the parameter's own
									// value is left as it is.
									DateTimeValue dtv = (DateTimeValue) param.getRawValue();
									DateTimeValue truncated = new DateTimeValue(dtv.getYear(), dtv.getMonth(), dtv.getDay());
									truncated.addDays(1);
									rewritten = new ValueExpression(param.getName(), new Value(param.getIntValue(), truncated, Value.DATE_FORMAT));
								}

								// Other parameter types produce no rewrite and keep the original
								// condition.
								if (rewritten != null) {
									if (op == CompareOperator.BIGGER) {
										condition = new ComparisonCondition(left, CompareOperator.BIGGER_EQUAL, rewritten);
									} else if (op == CompareOperator.SMALLER_EQUAL) {
										condition = new ComparisonCondition(left, CompareOperator.SMALLER, rewritten);
									}
								}
							}
						}
					}
				}
			}
		}

		// Runs for rewritten and unchanged conditions alike, so the base class still visits the
		// result.
		return super.rewriteCondition(condition);
	}
}
