/*
 * Represents one comparison between a left and a right source, and evaluates row pairs with a
 * ComparisonStrategy chosen once in the constructor from the operator. visit calls strategy.init,
 * which stores the cursor's context that every later test passes on to evaluate. combine then
 * hands each pair to strategy.test, which yields UNKNOWN for nulls before the operator's own
 * evaluate runs. buildFilter renders the same comparison as a ConditionList of SQL text: it
 * expands IN value lists into batched IN clauses or per-tuple equalities, folds streamed operands
 * into literals and swaps operands for propagated parameters.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ComparisonFilter extends SourceBackedView implements TreeNode3 {

	/**
	 * A single backslash, handed to LikeComparison; replaceEscaped slices one character for the
	 * escape, so it must stay one character long.
	 */
	private static final String ESCAPE_CHAR = "\\";
	private CompareOperator operator;
	private JoinSpec value;
	/**
	 * When set, isHidden reports true, which keeps visit from marking this node TRUE.
	 */
	private boolean hasExtraCondition;
	/**
	 * Set only for operators whose SQL form buildFilter may rewrite; it stays false for subquery
	 * operands, IS, IS NOT and unrecognised operators.
	 */
	private boolean needsRewrite = false;

	/**
	 * The subquery test comes first, so a subquery operand gets SubqueryInComparison whatever its
	 * operator is; EQUAL and CONTAINS share EqualComparison.
	 */
	public ComparisonFilter(ComparisonCondition condition, TreeNode3 parent, JoinSpec selectionExpression,
			boolean hasExtraCondition) {
		super(condition.getOperatorText(), parent, condition);
		operator = condition.getOperator();
		value = selectionExpression;
		this.hasExtraCondition = hasExtraCondition;
		if (isSubqueryOperand()) {
			strategy = new SubqueryInComparison();
		} else if (operator.equals(CompareOperator.EQUAL) || operator.equals(CompareOperator.CONTAINS)) {
			strategy = new EqualComparison();
			needsRewrite = true;
		} else if (operator.equals(CompareOperator.BIGGER)) {
			strategy = new BiggerComparison();
			needsRewrite = true;
		} else if (operator.equals(CompareOperator.BIGGER_EQUAL)) {
			strategy = new BiggerEqualComparison();
			needsRewrite = true;
		} else if (operator.equals(CompareOperator.SMALLER)) {
			strategy = new SmallerComparison();
			needsRewrite = true;
		} else if (operator.equals(CompareOperator.SMALLER_EQUAL)) {
			strategy = new SmallerEqualComparison();
			needsRewrite = true;
		} else if (operator.equals(CompareOperator.NOT_EQUAL)) {
			strategy = new NotEqualComparison();
			needsRewrite = true;
		} else if (operator.equals(CompareOperator.IS)) {
			strategy = new IsComparison();
		} else if (operator.equals(CompareOperator.IS_NOT)) {
			strategy = new IsNotComparison();
		} else if (operator.equals(CompareOperator.LIKE)) {
			strategy = new LikeComparison(ESCAPE_CHAR);
			needsRewrite = true;
		} else if (operator.equals(CompareOperator.IN)) {
			strategy = new InComparison();
			needsRewrite = true;
		} else if (operator.equals(CompareOperator.NOT_IN)) {
			strategy = new NotInComparison();
			needsRewrite = true;
		} else if (operator.equals(CompareOperator.FALSE)) {
			strategy = new FalseComparison();
			needsRewrite = true;
		} else {
			// Any operator not matched above evaluates to UNKNOWN for every non-null pair.
			strategy = new DefaultComparison();
		}
	}

	public boolean needsRewrite() {
		return needsRewrite;
	}

	@Override
	public JoinSpec getSelection() {
		return value;
	}

	public CompareOperator getOperator() {
		return operator;
	}

	public boolean isSubqueryOperand() {
		return getCondition() instanceof SubqueryNode;
	}

	public boolean isInOperator() {
		return operator == CompareOperator.IN;
	}

	public boolean isIsOperator() {
		return operator == CompareOperator.IS || operator == CompareOperator.IS_NOT;
	}

	public boolean isFalseOperator() {
		return operator == CompareOperator.FALSE;
	}

	/**
	 * True when this node's condition is one of the given clauses; false for no list.
	 */
	private boolean isContainedIn(List<Object> clauses) {
		return clauses != null && clauses.contains(getCondition());
	}

	/**
	 * strategy.init runs after the superclass visit, so LIKE can compile a constant pattern once
	 * here rather than per row.
	 */
	@Override
	public void visit(ResultSource visitor) throws Exception {
		super.visit(visitor);
		strategy.init(visitor.getCursorInfo(), getLeft(), getRight());
		// isReadOnly is true whenever a selection was given and isHidden whenever
		// hasExtraCondition is set, so either one blocks this early TRUE.
		if ((getLeft().isVisible() || getRight().isVisible()) && !isReadOnly() && !isHidden()) {
			setResult(TernaryBool.TRUE);
		}
	}

	@Override
	public boolean isComposite() {
		return true;
	}

	@Override
	public boolean isHidden() {
		return super.isHidden() || hasExtraCondition;
	}

	@Override
	public boolean isReadOnly() {
		// Any selection expression makes the node read-only, whatever the superclass says.
		return value != null || super.isReadOnly();
	}

	@Override
	public String getPath() {
		// Yields null when there is no selection or the selection has no table; otherwise yields
		// that table's alias.
		return value == null ? null : value.getTable() == null ? null : value.getTable().getAlias();
	}

	/**
	 * Returns a ConditionList for tableName: special IN forms may return early with expanded
	 * clauses; otherwise the condition is rewritten if allowed, formatted, and paired with any
	 * propagation filter.
	 */
	ConditionList buildFilter(ClauseTracker builder, boolean isTarget, TableReference tableName,
			SortedRowMap2 propagationMap, DataSourceSet dataSources, EvalContext environment)
			throws Exception {
		// An IS or IS NOT comparison only targets a table the environment has already seen;
		// otherwise it is built as a non-target.
		if (isTarget && isIsOperator() && !environment.getSeenItems().contains(tableName)) {
			isTarget = false;
		}
		// null means success is still undecided and is settled later by resolveBoolean;
		// non-targets start as succeeded.
		Boolean buildSuccess = isTarget ? null : true;
		if (isSubqueryOperand()) {
			TableSource2 leftValue = getLeft();
			TableSource2 rightValue = getRight();
			// IN over a subquery whose left side is a query node; it only applies when that node's
			// alias matches the requested table, compared case-insensitively.
			if (rightValue instanceof InClauseFilter && leftValue instanceof QueryNode2) {
				String value = ((QueryNode2) leftValue).getSettings().getAlias();
				boolean isOnRequestedTable = StringUtils.equalsIgnoreCase(value, tableName.getAlias());
				if (isOnRequestedTable) {
					if (!isTarget || !builder.isSetUp()) {
						// A condition already listed among the builder's WHERE clauses is not
						// built a second time.
						if (!isContainedIn(builder.getClauses(QueryClauseType.Where))) {
							ComparisonCondition condition = (ComparisonCondition) getCondition();
							AbstractTaggedValue valueProvider = condition.getLeft();
							AbstractTaggedValue[] colRef = new AbstractTaggedValue[] { valueProvider };
							Object clause = builder.getParameter(getCondition());
							// An AccessLevel parameter with a kind lets the subquery's value list
							// be expanded into literal clauses; an empty list yields null and
							// falls through to raw SQL.
							if (clause instanceof AccessLevel && ((AccessLevel) clause).hasKind()) {
								List<List<AbstractTaggedValue>> inList = ((InClauseFilter) rightValue).getValues();
								ConditionList condList = buildFromValues((AccessLevel) clause, colRef, inList, true,
										null);
								if (condList != null) {
									return condList;
								}
							}
							// Otherwise the subquery's own SQL follows the formatted left operand,
							// e.g. "col IN (...)"; with no SQL the text becomes "col IN (NULL)"
							// and the build is marked failed.
							String customFilter = ((InClauseFilter) rightValue).getSql();
							buildSuccess = null;
							if (customFilter == null) {
								buildSuccess = false;
								customFilter = "IN (NULL)";
							}
							StringBuilder sb = new StringBuilder();
							sb.append(QueryBuilder.createDefault().formatValue(valueProvider));
							sb.append(" ").append(customFilter);
							return new ConditionList(true, sb.toString(), buildSuccess, null);
						}
					} else {
						// A target on a builder already set up needs no clause, so the node just
						// reports TRUE.
						setResult(TernaryBool.TRUE);
					}

				}
			} else if (rightValue instanceof RowListQuery && leftValue instanceof InTargetList) {
				if (!isTarget || !builder.isSetUp()) {
					if (!isContainedIn(builder.getClauses(QueryClauseType.Where))) {
						isTarget = true;
						// The left side supplies the columns that belong to tableName; with none,
						// or with no values, the code falls to the failed build below.
						AbstractTaggedValue[] where = ((InTargetList) leftValue).extractTargets(tableName);
						if (where != null) {
							List<List<AbstractTaggedValue>> inList = ((InClauseFilter) rightValue).getValues();
							// Uses a fixed AccessLevel here instead of the builder's parameter.
							ConditionList condList = buildFromValues(
									new AccessLevel(AccessLevel.AccessKind.Ultimate, -1), where, inList,
									true, null);
							if (condList != null) {
								return condList;
							}
						}
						buildSuccess = false;
					}
				} else {
					setResult(TernaryBool.TRUE);
				}
			}
		} else if (isInOperator()) {
			Object clause = builder.getParameter(getCondition());
			if (clause instanceof AccessLevel && ((AccessLevel) clause).hasKind()) {
				ComparisonCondition condition = (ComparisonCondition) getCondition();
				AbstractTaggedValue rightHandValue = condition.getRight();
				if (rightHandValue instanceof TypeArray) {
					AbstractTaggedValue valueProvider = condition.getLeft();
					AbstractTaggedValue[] colRef = new AbstractTaggedValue[] { valueProvider };
					AbstractTaggedValue[] valueProviders = ((TypeArray) rightHandValue).getElements();
					List<List<AbstractTaggedValue>> valueList = new ArrayList<List<AbstractTaggedValue>>();
					for (AbstractTaggedValue singleValue : valueProviders) {
						List<AbstractTaggedValue> singleValueList = new ArrayList<AbstractTaggedValue>();
						singleValueList.add(singleValue);
						valueList.add(singleValueList);
					}
					ConditionList condList = buildFromValues((AccessLevel) clause, colRef, valueList, isTarget,
							buildSuccess);
					if (condList != null) {
						return condList;
					}
				}
			}
		}
		ComparisonCondition filter = (ComparisonCondition) getCondition();
		// Only non-target conditions are rewritten; the rewritten text is then promoted to a
		// target.
		if (!isTarget && this.needsRewrite()) {
			filter = this.rewriteCondition(filter, dataSources);
			filter = this.substituteCondition(filter, propagationMap);
			// Identity check: both helpers return the very same instance when nothing changed, so
			// a new object means a rewrite happened.
			if (filter != this.getCondition()) {
				isTarget = true;
				// A null filter means a streamed operand evaluated to null, so the build fails;
				// otherwise success is left for resolveBoolean.
				buildSuccess = filter == null ? false : null;
			}
		}
		buildSuccess = resolveBoolean(buildSuccess);
		return new ConditionList(isTarget, QueryBuilder.createDefault().formatCondition(filter), buildSuccess,
				buildPropagation(propagationMap, environment));
	}

	/**
	 * Leaves a decided result as it is; for an undecided one, evaluates the comparison at once
	 * when both sides are constant and neither is a correlated subquery. A failed evaluation
	 * leaves it undecided.
	 */
	private Boolean resolveBoolean(Boolean boolResult) throws Exception {
		if (boolResult != null) {
			return boolResult;
		}
		TableSource2 leftValue = getLeft();
		TableSource2 rightValue = getRight();
		boolean bothConstant = rightValue.isConstant() && leftValue.isConstant();
		boolean isSubQuery = (rightValue instanceof CorrelatedSubQuery) || (leftValue instanceof CorrelatedSubQuery);
		if (bothConstant && !isSubQuery) {
			try {
				return evaluate(null) == TernaryBool.TRUE;
			} catch (Exception e) {
				// do nothing
			}
		}
		return boolResult;
	}

	/**
	 * Replaces each operand that is a streamed result among dataSources with a literal of its
	 * evaluated value; returns null if either evaluates to null.
	 */
	private ComparisonCondition rewriteCondition(ComparisonCondition filter, DataSourceSet dataSources)
			throws Exception {
		AbstractTaggedValue leftOperand = filter.getLeft();
		AbstractTaggedValue rightOperand = filter.getRight();
		CompareOperator operator = filter.getOperator();
		TableSource2 leftValue = getLeft();
		if (dataSources.contains(leftValue) && leftValue instanceof StreamedQueryResult) {
			RowValue result = leftValue.evaluate(null);
			if (result.isNull()) {
				return null;
			}
			leftOperand = new ValueExpression(new Value(result.getCount(), result.getValue(), null));
			// filter is nulled only to signal that a new condition must be built below.
			filter = null;
		}
		TableSource2 rightValue = getRight();
		if (dataSources.contains(rightValue) && rightValue instanceof StreamedQueryResult) {
			RowValue result = rightValue.evaluate(null);
			if (result.isNull()) {
				return null;
			}
			rightOperand = new ValueExpression(new Value(result.getCount(), result.getValue(), null));
			filter = null;
		}
		if (filter != null) {
			return filter;
		}
		return new ComparisonCondition(leftOperand, operator, rightOperand);
	}

	/**
	 * Substitutes both operands from propagationMap, but only when both can be substituted;
	 * otherwise the filter comes back unchanged.
	 */
	private ComparisonCondition substituteCondition(ComparisonCondition filter, SortedRowMap2 propagationMap) {
		if (filter == null) {
			return null;
		}
		if (propagationMap != null && propagationMap.size() != 0) {
			AbstractTaggedValue leftOperand = substituteOperand(getLeft(), filter.getLeft(), propagationMap);
			if (leftOperand == null) {
				return filter;
			}
			AbstractTaggedValue rightOperand = substituteOperand(getRight(), filter.getRight(), propagationMap);
			if (rightOperand == null) {
				return filter;
			}
			return new ComparisonCondition(leftOperand, filter.getOperator(), rightOperand);
		}
		return filter;
	}

	/**
	 * A constant query node keeps its original expression and a mapped one becomes a parameter for
	 * its replacement; any other operand returns null, which cancels substitution.
	 */
	private AbstractTaggedValue substituteOperand(TableSource2 operand, AbstractTaggedValue initialFilter,
			SortedRowMap2 propagationMap) {
		if (operand instanceof QueryNode2) {
			if (operand.isConstant()) {
				return initialFilter;
			}
			if (!propagationMap.containsKey((QueryNode2) operand)) {
				return null;
			}
			QueryNode2 replacement = propagationMap.get((QueryNode2) operand);
			return new ParameterExpression(replacement.getSettings(), replacement.getName2());
		}
		return null;
	}

	/**
	 * Builds a single tuple IN clause, e.g. where [a, b] and values [[1, 2], [3, 4]] give (a, b)
	 * IN ((1, 2), (3, 4)).
	 */
	private void addInClauses(List<WhereClause> clauseList, List<List<AbstractTaggedValue>> valueList,
			AbstractTaggedValue[] where, boolean isTarget, Boolean buildSuccess) throws Exception {
		TypeArray[] rightHandArray = new TypeArray[valueList.size()];
		for (int i = 0; i < valueList.size(); i++) {
			List<AbstractTaggedValue> singleFilter = valueList.get(i);
			AbstractTaggedValue[] array = singleFilter.toArray(new AbstractTaggedValue[singleFilter.size()]);
			rightHandArray[i] = new TypeArray(array);
		}
		TypeArray rightHand = new TypeArray(rightHandArray);
		TypeArray leftHand = new TypeArray(where);
		ComparisonCondition clause = new ComparisonCondition(leftHand, CompareOperator.IN, rightHand);
		clauseList.add(new WhereClause(isTarget, QueryBuilder.createDefault().formatCondition(clause), buildSuccess,
				true, null));
	}

	/**
	 * Returns null for a null or empty value list so callers can fall back to another form.
	 */
	private ConditionList buildFromValues(AccessLevel level, AbstractTaggedValue[] where,
			List<List<AbstractTaggedValue>> valueList, boolean isTarget, Boolean buildSuccess) throws Exception {

		if (valueList == null || valueList.size() == 0) {
			return null;
		}
		List<WhereClause> inList = new ArrayList<WhereClause>();
		boolean hasEvaluated = level.isEvaluative();
		if (level.isLimited()) {
			// values are grouped into IN clauses of at most level.getLevel() entries
			List<List<AbstractTaggedValue>> batch = new ArrayList<List<AbstractTaggedValue>>();
			for (List<AbstractTaggedValue> singleFilter : valueList) {
				batch.add(singleFilter);
				// With a level of 2, five tuples give clauses of 2, 2 and 1; a level below 1 never
				// matches, so every tuple lands in the trailing batch.
				if (batch.size() == level.getLevel()) {
					addInClauses(inList, batch, where, isTarget, buildSuccess);
					batch.clear();
				}
			}
			if (batch.size() > 0) {
				addInClauses(inList, batch, where, isTarget, buildSuccess);
			}
		} else {
			// each value tuple becomes an AND of equality conditions
			for (List<AbstractTaggedValue> singleFilter : valueList) {
				// Tuple element j is paired with where[j], so where must have at least as many
				// entries as the longest tuple.
				AbstractTaggedValue firstValue = singleFilter.get(0);
				AbstractTaggedValue firstOperand = where[0];
				AbstractExpression condition = new ComparisonCondition(firstOperand, CompareOperator.EQUAL,
						firstValue);
				for (int j = 1; j < singleFilter.size(); j++) {
					AbstractTaggedValue singleValue = singleFilter.get(j);
					AbstractTaggedValue operand = where[j];
					ComparisonCondition newCondition = new ComparisonCondition(operand, CompareOperator.EQUAL,
							singleValue);
					condition = new LogicalExpression(condition, LogicalOperator.And, newCondition);
				}
				inList.add(new WhereClause(isTarget, QueryBuilder.createDefault().formatCondition(condition),
						buildSuccess, true, null));
			}
		}
		// The flag is set only for an evaluative level above 1.
		return new ConditionList(inList, hasEvaluated && level.getLevel() > 1);
	}

	/**
	 * Returns null unless propagation is enabled and exactly one side is a constant,
	 * non-correlated query node; the right side is checked first, so when both are constant the
	 * left side becomes the source.
	 */
	private FilterNode buildPropagation(SortedRowMap2 propagationMap, EvalContext env) {
		if (!env.getParserOptions().isPropagationEnabled()) {
			return null;
		}
		QueryNode2 targetOperand = null;
		QueryNode2 sourceOperand = null;
		if (getLeft() instanceof QueryNode2 && getRight() instanceof QueryNode2) {
			QueryNode2 leftOperand = (QueryNode2) getLeft();
			QueryNode2 rightOperand = (QueryNode2) getRight();
			if (rightOperand.isConstant() && !(rightOperand instanceof CorrelatedSubQuery)) {
				sourceOperand = leftOperand;
				targetOperand = rightOperand;
			} else if (leftOperand.isConstant() && !(leftOperand instanceof CorrelatedSubQuery)) {
				sourceOperand = rightOperand;
				targetOperand = leftOperand;
			}
		}
		if (targetOperand != null) {
			Condition predicate = new Condition(new RowEntry(targetOperand, env.getEntryComparator()),
					operator, OptimizationKind.ValuePropagation);
			ExpressionList exps = new ExpressionList();
			exps.add(predicate);
			// The source is swapped for its propagated replacement when the map holds it.
			if (propagationMap != null && propagationMap.containsKey(sourceOperand)) {
				sourceOperand = propagationMap.get(sourceOperand);
			}
			return new FilterNode(new RowEntry(sourceOperand, env.getEntryComparator()), exps);
		}
		return null;
	}

	@Override
	protected RowValue combine(RowValue v1Row, RowValue v2Row) {
		return strategy.test(v1Row, v2Row);
	}

	/**
	 * Evaluates the same way as combine.
	 */
	@Override
	protected RowValue combineAlt(RowValue v1Row, RowValue v2Row) {
		return combine(v1Row, v2Row);
	}

	/**
	 * Set in the constructor from the operator and never reassigned.
	 */
	private ComparisonStrategy strategy;

	/**
	 * Yields UNKNOWN for non-null pairs.
	 */
	class DefaultComparison extends ComparisonStrategy {

		private DefaultComparison() {
		}

		@Override
		protected TernaryBool evaluate(RowValue left, RowValue right, EvalContext environment) {
			return TernaryBool.UNKNOWN;
		}
	}

	/**
	 * Inherits the never-null check from InComparison, so a null left operand reaches evaluate and
	 * yields FALSE.
	 */
	class NotInComparison extends InComparison {

		private NotInComparison() {
		}

		@Override
		protected TernaryBool evaluate(RowValue operand1, RowValue operand2, EvalContext env) {
			if (operand1.isNull() || containsValue(operand1, operand2, env)) {
				return TernaryBool.FALSE;
			}
			return TernaryBool.TRUE;
		}
	}

	/**
	 * Only a null right side yields UNKNOWN; the right side is expected to be a SortedRowMap
	 * looked up directly.
	 */
	class SubqueryInComparison extends InComparison {

		private SubqueryInComparison() {
		}

		@Override
		protected boolean isNull(RowValue v1Row, RowValue v2Row) {
			return v2Row.isNull();
		}

		@Override
		protected boolean containsValue(RowValue v1Row, RowValue v2Row, EvalContext env) {
			return ((SortedRowMap) v2Row).contains(v1Row);
		}
	}

	/**
	 * Never reports null: a null left operand yields FALSE, not UNKNOWN.
	 */
	class InComparison extends ComparisonStrategy {

		private InComparison() {
		}

		@Override
		protected boolean isNull(RowValue v1Row, RowValue v2Row) {
			return false;
		}

		/**
		 * Linear scan of the cursor; a right side that is not a BaseCursor never contains
		 * anything.
		 */
		protected boolean containsValue(RowValue v1Row, RowValue v2Row, EvalContext env) {
			if (!(v2Row instanceof BaseCursor)) {
				return false;
			}
			BaseCursor cursor = (BaseCursor) v2Row;
			for (RowValue cursorValue : cursor) {
				if (cursorValue.compareToRow(v1Row, env) == 0) {
					return true;
				}
			}
			return false;
		}

		@Override
		protected TernaryBool evaluate(RowValue operand1, RowValue operand2, EvalContext environment) {
			if (!operand1.isNull() && containsValue(operand1, operand2, environment)) {
				return TernaryBool.TRUE;
			}
			return TernaryBool.FALSE;
		}
	}

	/**
	 * Always FALSE, even for null operands, since isNull is overridden.
	 */
	class FalseComparison extends ComparisonStrategy {

		private FalseComparison() {
		}

		@Override
		protected boolean isNull(RowValue v1Row, RowValue v2Row) {
			return false;
		}

		@Override
		protected TernaryBool evaluate(RowValue left, RowValue right, EvalContext environment) {
			return TernaryBool.FALSE;
		}
	}

	/**
	 * Matches the left operand's text against a LIKE pattern, turned into a case-insensitive regex
	 * that also matches line breaks.
	 */
	class LikeComparison extends ComparisonStrategy {
		private Pattern pattern;
		private String escapeChar;
		/**
		 * True once a constant pattern has been compiled in onOperands; until then each evaluate
		 * compiles from the row.
		 */
		private boolean patternCompiled;

		public LikeComparison(String escapeChar) {
			this.escapeChar = escapeChar;
		}

		/**
		 * Prefixes each regex metacharacter with a backslash; backslash itself is not escaped.
		 */
		private String escapeRegex(String value) {
			return SPECIAL_CHARS.matcher(value).replaceAll("\\\\$0");
		}

		/**
		 * Replaces unescaped occurrences of characterToReplace and turns the first escaped one
		 * into a bare literal, e.g. with "%" and ".*", 50\%% becomes 50%.*.
		 */
		private String replaceEscaped(String pattern, String characterToReplace, String replacement) {
			int numEscapes = 0;
			String nextPattern;
			int index = pattern.indexOf(escapeChar + characterToReplace);
			int lookbackIndex = index;
			// an odd run of escape characters means the character is escaped and stays literal
			while (lookbackIndex >= 0 && pattern.substring(lookbackIndex, lookbackIndex + 1).equals(escapeChar)) {
				numEscapes++;
				lookbackIndex--;
			}
			// The run of escapes is counted backwards from index; an even run means the escapes
			// only escape each other.
			if (numEscapes % 2 > 0) {
				String beforeEscaped = pattern.substring(0, index);
				// Recurses on the text after the escape and its character, so later occurrences
				// are handled the same way.
				String afterEscaped = replaceEscaped(pattern.substring(index + 2), characterToReplace, replacement);
				nextPattern = beforeEscaped.replace(characterToReplace, replacement) + characterToReplace
						+ afterEscaped;
			} else {
				nextPattern = pattern.replace(characterToReplace, replacement);
			}
			return nextPattern;
		}

		/**
		 * Example: a%b_ becomes ^a.*b.$, so the whole value must match, not a part of it.
		 */
		private String toRegex(String pattern) {
			String regex = escapeRegex(pattern);
			regex = replaceEscaped(regex, "%", ".*");
			regex = replaceEscaped(regex, "_", ".");
			// Undoes escapeRegex for [ ] and ^, so a LIKE pattern such as [abc]% keeps a working
			// character class.
			regex = regex.replace(escapeChar + "[", "[");
			regex = regex.replace(escapeChar + "]", "]");
			regex = regex.replace(escapeChar + "^", "^");
			regex = "^" + regex + "$";
			return regex;
		}

		@Override
		public void onOperands(TableSource2 operand1, TableSource2 operand2) throws Exception {
			// A constant right operand is compiled once here; otherwise compilation waits for
			// evaluate.
			if (operand2.isConstant()) {
				compilePattern(operand2);
				patternCompiled = true;
			}
		}

		/**
		 * A null operand or value leaves pattern null, which makes evaluate return UNKNOWN.
		 */
		private void compilePattern(RowValue operand2) {
			if (operand2 == null || operand2.isNull()) {
				pattern = null;
				return;
			}
			pattern = Pattern.compile(toRegex(operand2.getValue().toString()), Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		}

		@Override
		protected boolean isNull(RowValue v1Row, RowValue v2Row) {
			return v1Row.isNull();
		}

		@Override
		protected TernaryBool evaluate(RowValue operand1, RowValue operand2, EvalContext env) {
			if (!patternCompiled) {
				compilePattern(operand2);
			}
			if (pattern == null) {
				return TernaryBool.UNKNOWN;
			}
			// matches() requires the whole text to match, which the anchors added in toRegex also
			// enforce.
			boolean isMatch = pattern.matcher(operand1.getValue().toString()).matches();
			if (!isMatch) {
				return TernaryBool.FALSE;
			}
			return TernaryBool.TRUE;
		}
	}

	/**
	 * Same comparison as NOT EQUAL, but nulls reach compareToRow instead of yielding UNKNOWN.
	 */
	class IsNotComparison extends NotEqualComparison {

		private IsNotComparison() {
		}

		@Override
		protected boolean isNull(RowValue v1Row, RowValue v2Row) {
			return false;
		}
	}

	/**
	 * Same comparison as EQUAL, but nulls reach compareToRow instead of yielding UNKNOWN.
	 */
	class IsComparison extends EqualComparison {

		private IsComparison() {
		}

		@Override
		protected boolean isNull(RowValue v1Row, RowValue v2Row) {
			return false;
		}
	}

	class SmallerEqualComparison extends ComparisonStrategy {

		private SmallerEqualComparison() {
		}

		@Override
		protected TernaryBool evaluate(RowValue operand1, RowValue operand2, EvalContext environment) {
			// TRUE when compareToRow gives zero or less.
			if (operand1.compareToRow(operand2, environment) <= 0) {
				return TernaryBool.TRUE;
			}
			return TernaryBool.FALSE;
		}
	}

	class SmallerComparison extends ComparisonStrategy {

		private SmallerComparison() {
		}

		@Override
		protected TernaryBool evaluate(RowValue operand1, RowValue operand2, EvalContext environment) {
			// TRUE only for a negative compareToRow result.
			if (operand1.compareToRow(operand2, environment) < 0) {
				return TernaryBool.TRUE;
			}
			return TernaryBool.FALSE;
		}
	}

	class NotEqualComparison extends ComparisonStrategy {

		private NotEqualComparison() {
		}

		@Override
		protected TernaryBool evaluate(RowValue operand1, RowValue operand2, EvalContext environment) {
			// FALSE only when compareToRow gives zero.
			if (operand1.compareToRow(operand2, environment) == 0) {
				return TernaryBool.FALSE;
			}
			return TernaryBool.TRUE;
		}
	}

	class EqualComparison extends ComparisonStrategy {

		private EqualComparison() {
		}

		@Override
		protected TernaryBool evaluate(RowValue operand1, RowValue operand2, EvalContext environment) {
			// TRUE only when compareToRow gives zero.
			if (operand1.compareToRow(operand2, environment) == 0) {
				return TernaryBool.TRUE;
			}
			return TernaryBool.FALSE;
		}
	}

	class BiggerEqualComparison extends ComparisonStrategy {

		private BiggerEqualComparison() {
		}

		@Override
		protected TernaryBool evaluate(RowValue operand1, RowValue operand2, EvalContext environment) {
			// TRUE when compareToRow gives zero or more.
			if (operand1.compareToRow(operand2, environment) >= 0) {
				return TernaryBool.TRUE;
			}
			return TernaryBool.FALSE;
		}
	}

	class BiggerComparison extends ComparisonStrategy {

		private BiggerComparison() {
		}

		@Override
		protected TernaryBool evaluate(RowValue operand1, RowValue operand2, EvalContext environment) {
			// TRUE only for a positive compareToRow result.
			if (operand1.compareToRow(operand2, environment) > 0) {
				return TernaryBool.TRUE;
			}
			return TernaryBool.FALSE;
		}
	}

	/**
	 * Braces, parentheses, brackets, dot, plus, star, question mark, caret, dollar and pipe; used
	 * by escapeRegex.
	 */
	private static Pattern SPECIAL_CHARS = Pattern.compile("[\\{\\}\\(\\)\\[\\]\\.\\+\\*\\?\\^\\$\\|]");

	/**
	 * Holds the evaluation context given by init; subclasses override evaluate and may override
	 * isNull and onOperands.
	 */
	abstract class ComparisonStrategy {
		private EvalContext environment;

		private ComparisonStrategy() {
		}

		/**
		 * By default a null on either side makes the comparison UNKNOWN.
		 */
		protected boolean isNull(RowValue v1Row, RowValue v2Row) {
			return v1Row.isNull() || v2Row.isNull();
		}

		/**
		 * Null handling comes before evaluate, so evaluate only sees pairs that isNull let
		 * through.
		 */
		public TypedValue test(RowValue v1Row, RowValue v2Row) {
			if (isNull(v1Row, v2Row)) {
				return TernaryBool.UNKNOWN;
			}
			return evaluate(v1Row, v2Row, environment);
		}

		protected abstract TernaryBool evaluate(RowValue operand1, RowValue operand2, EvalContext environment);

		/**
		 * Must run before test; environment stays null until it does.
		 */
		public void init(EvalContext env, TableSource2 operand1, TableSource2 operand2) throws Exception {
			environment = env;
			onOperands(operand1, operand2);
		}

		public void onOperands(TableSource2 operand1, TableSource2 operand2) throws Exception {
		}

	}
}
