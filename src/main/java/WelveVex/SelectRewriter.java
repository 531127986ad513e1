/*
 * Static helpers for rewriting a select query so it reads from a new table. They gather usable
 * named nodes from expressions, test expressions for structural equality, give each expression an
 * alias in the select list, and swap expressions for references to those aliases. While select
 * items are expanded into the new select list, an aggregate named in aliasHash is replaced by
 * another function over the new table's column. The shared state is the caller's lists:
 * newSelectItems, oldSelectItems and dotStarItems are only appended to, and buildAliasMap reads
 * oldSelectItems while expandItem adds to it.
 */
package WelveVex;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

class SelectRewriter extends QueryPart {

	public SelectRewriter(ClauseTracker clauseTracker) {
		super(clauseTracker);
	}

	/**
	 * Always returns null, so this part builds no query of its own.
	 */
	@Override
	protected Query buildResult(ClauseTracker clauseTracker) throws Exception {
		return null;
	}

	/*
	 * Collects the named nodes of an expression that can be used as select
	 * items, descending into expressions that cannot.
	 */
	protected static void collectOutputs(AbstractTaggedValue expression, List<Object> expressions,
			CloneableArrayList<NamedNode> output, ClauseTracker clauseTracker, boolean recurse)
			throws Exception {

		// Constants and wrapped values are never collected, and nothing beneath them is scanned.
		if (expression instanceof ValueExpression || expression instanceof ValueWrapper) {
			return;
		}

		// inclusive
		boolean include = true;

		// When recurse is set, an expression is excluded if ClauseTracker.nestingOf finds it in
		// any nesting relation with an entry of expressions; a null list skips this check.
		if (recurse && expressions != null) {
			for (Iterator i = expressions.iterator(); i.hasNext();) {
				if (ClauseTracker.nestingOf(expression, i.next()) != ClauseTracker.NestingKind.NotNested) {
					include = false;
					break;
				}
			}
		}

		// A function is excluded when the session cannot resolve it or reports it unsupported; its
		// arguments are then scanned instead.
		if (expression instanceof FunctionExpression) {

			Invocable functionMeta = lookupFunction((FunctionExpression) expression,
					clauseTracker);
			if (functionMeta == null || !functionMeta.isSupported()) {
				include = false;
			}
		}

		// An included named node is added whole and not descended into. Otherwise the branches
		// below scan the children with recurse set to !include, so the nesting check runs in
		// children only when this node was excluded.
		if (include && expression instanceof NamedNode) {

			output.add((NamedNode) expression);
		} else if (expression instanceof FunctionExpression) {

			FunctionExpression fun = (FunctionExpression) expression;
			CloneableArrayList args = fun.getArgs();
			for (Iterator i = args.iterator(); i.hasNext();) {

				AbstractTaggedValue expr = (AbstractTaggedValue) i.next();
				collectOutputs(expr, expressions, output, clauseTracker, !include);
			}
		} else if (expression instanceof LogicalExpression) {

			LogicalExpression expr = (LogicalExpression) expression;

			collectOutputs(expr.getLeft(), expressions, output, clauseTracker, !include);
			collectOutputs(expr.getRight(), expressions, output, clauseTracker, !include);
		} else if (expression instanceof ComparisonCondition) {

			ComparisonCondition expr = (ComparisonCondition) expression;

			collectOutputs(expr.getLeft(), expressions, output, clauseTracker, !include);
			collectOutputs(expr.getRight(), expressions, output, clauseTracker, !include);
		} else if (expression instanceof NotExpression) {

			NotExpression expr = (NotExpression) expression;

			collectOutputs(expr.getWrapped(), expressions, output, clauseTracker, !include);
		} else if (expression instanceof TypeArray) {

			TypeArray inListExpression = (TypeArray) expression;
			AbstractTaggedValue[] elements = inListExpression.getElements();
			for (AbstractTaggedValue elem : elements) {

				collectOutputs(elem, expressions, output, clauseTracker, !include);
			}
		}
	}

	/**
	 * Returns a rebuilt copy of the expression in which each named node found as a key in aliases
	 * is replaced by its mapped node. The input tree is left unchanged, and node kinds with no
	 * branch below, constants included, come back as they are.
	 */
	protected static AbstractTaggedValue replaceAliases(AbstractTaggedValue expression,
			Hashtable<NamedNode, NamedNode> aliases) {

		if (expression instanceof NamedNode) {

			// A mapped node is returned at once, so its children are not rewritten. An unmapped
			// function falls through and still has its arguments rewritten.
			if (aliases.containsKey(expression)) {

				NamedNode expr = (NamedNode) expression;
				return (AbstractTaggedValue) aliases.get(expr);
			}
		}
		if (expression instanceof ValueExpression || expression instanceof ValueWrapper) {

			return expression;
		} else if (expression instanceof FunctionExpression) {

			FunctionExpression fun = (FunctionExpression) expression;

			CloneableArrayList args = new CloneableArrayList();
			for (Iterator i = fun.getArgs().iterator(); i.hasNext();) {

				AbstractTaggedValue expr = (AbstractTaggedValue) i.next();
				args.add(replaceAliases(expr, aliases));
			}

			return new FunctionExpression(fun.getName(), fun.getAlias(), args);

		} else if (expression instanceof LogicalExpression) {

			LogicalExpression expr = (LogicalExpression) expression;

			AbstractTaggedValue left = replaceAliases(expr.getLeft(), aliases);
			AbstractTaggedValue right = replaceAliases(expr.getRight(), aliases);

			return new LogicalExpression(left, expr.getOperator(), right);
		} else if (expression instanceof ComparisonCondition) {

			ComparisonCondition expr = (ComparisonCondition) expression;

			AbstractTaggedValue left = replaceAliases(expr.getLeft(), aliases);
			AbstractTaggedValue right = replaceAliases(expr.getRight(), aliases);
			return new ComparisonCondition(left, expr.getOperator(), right);
		} else if (expression instanceof NotExpression) {

			NotExpression expr = (NotExpression) expression;

			AbstractTaggedValue inner = replaceAliases(expr.getWrapped(), aliases);
			return new NotExpression(inner);
		} else if (expression instanceof TypeArray) {

			TypeArray inListExpression = (TypeArray) expression;
			AbstractTaggedValue[] newElements = new AbstractTaggedValue[inListExpression
					.getElements().length];
			int i = 0;

			AbstractTaggedValue[] elements = inListExpression.getElements();

			for (AbstractTaggedValue elem : elements) {

				AbstractTaggedValue alias = replaceAliases(elem, aliases);
				newElements[i++] = alias;
			}

			return new TypeArray(newElements);
		} else {
			return expression;
		}
	}

	/**
	 * Returns the first item, in list order, that matches the expression. An item matches when its
	 * alias equals the expression's name ignoring case, unless both are functions, or when
	 * isEquivalent holds. For example, a column named price matches an item x AS price, while
	 * SUM(a) matches a SUM(a) item only through isEquivalent.
	 */
	private static NamedNode findMatchingItem(NamedNode expression, CloneableArrayList<NamedNode> source) {

		for (NamedNode item : source) {
			if (TextUtil.equalsIgnoreCase(item.getAlias(), expression.getName())
					&& (!(item instanceof FunctionExpression) || !(expression instanceof FunctionExpression))) {
				return item;
			}
			if (isEquivalent(item, expression)) {
				return item;
			}
		}

		return null;
	}

	/**
	 * Structural equality, with names compared ignoring case. Both sides must fall into the same
	 * branch, and a pair of differing kinds gives false. The parameter and function branches are
	 * tested before the general named-node branch, so those kinds are compared by name and
	 * arguments rather than by child.
	 */
	private static boolean isEquivalent(AbstractTaggedValue left, AbstractTaggedValue right) {

		if (left instanceof ParameterExpression && right instanceof ParameterExpression) {

			ParameterExpression leftParamExpr = (ParameterExpression) left;
			ParameterExpression rightParamExpr = (ParameterExpression) right;

			// Parameters match on name alone, with aliases not compared, so parameters named a and
			// A with different aliases are equivalent.
			return TextUtil.equalsIgnoreCase(leftParamExpr.getName(), rightParamExpr.getName());
		} else if (left instanceof FunctionExpression && right instanceof FunctionExpression) {

			FunctionExpression leftFunExpr = (FunctionExpression) left;
			FunctionExpression rightFunExpr = (FunctionExpression) right;

			if (!TextUtil.equalsIgnoreCase(leftFunExpr.getName(), rightFunExpr.getName())) {
				return false;
			}

			CloneableArrayList leftArgs = leftFunExpr.getArgs();
			CloneableArrayList rightArgs = rightFunExpr.getArgs();

			if (leftArgs.size() != rightArgs.size())
				return false;

			for (int i = 0; i < leftArgs.size(); i++) {
				if (!isEquivalent((AbstractTaggedValue) leftArgs.get(i),
						(AbstractTaggedValue) rightArgs.get(i)))
					return false;
			}
			return true;

		} else if (left instanceof NamedNode && right instanceof NamedNode) {

			NamedNode leftChildExpressionExpr = (NamedNode) left;
			NamedNode rightChildExpressionExpr = (NamedNode) right;

			return isEquivalent(leftChildExpressionExpr.getChild(),
					rightChildExpressionExpr.getChild());

		} else if (left instanceof ValueExpression && right instanceof ValueExpression) {

			ValueExpression leftSqlConst = (ValueExpression) left;
			ValueExpression rightSqlConst = (ValueExpression) right;

			// Named constants compare their int value, name and raw value. Unnamed constants
			// compare the kind and value of their tag value. In both cases two nulls count as
			// equal.
			if (leftSqlConst.hasName() && rightSqlConst.hasName()) {

				if (leftSqlConst.getIntValue() != rightSqlConst.getIntValue())
					return false;

				if (!TextUtil.equalsIgnoreCase(leftSqlConst.getName(),
						rightSqlConst.getName()))
					return false;

				return (leftSqlConst.getRawValue() == null && rightSqlConst.getRawValue() == null)
						|| (leftSqlConst.getRawValue() != null && leftSqlConst.getRawValue().equals(rightSqlConst.getRawValue()));
			} else {

				Value leftValue = leftSqlConst.getTagValue();
				Value rightValue = rightSqlConst.getTagValue();

				if (leftValue.getKind() != rightValue.getKind())
					return false;

				return (leftValue.getValue() == null && rightValue.getValue() == null)
						|| (leftValue.getValue() != null && leftValue.getValue().equals(rightValue.getValue()));
			}
		} else if (left instanceof LogicalExpression && right instanceof LogicalExpression) {

			return (((LogicalExpression) left).getOperator() == ((LogicalExpression) right)
					.getOperator())
					&& isEquivalent(((LogicalExpression) left).getLeft(),
							((LogicalExpression) right).getLeft())
					&& isEquivalent(((LogicalExpression) left).getRight(),
							((LogicalExpression) right).getRight());
		} else if (left instanceof ComparisonCondition && right instanceof ComparisonCondition) {

			return (((ComparisonCondition) left).getOperator() == ((ComparisonCondition) right)
					.getOperator())
					&& isEquivalent(((ComparisonCondition) left).getLeft(),
							((ComparisonCondition) right).getLeft())
					&& isEquivalent(((ComparisonCondition) left).getRight(),
							((ComparisonCondition) right).getRight());
		} else if (left instanceof NotExpression && right instanceof NotExpression) {

			NotExpression leftNotExpr = (NotExpression) left;
			NotExpression rightNotExpr = (NotExpression) right;

			return isEquivalent(leftNotExpr.getWrapped(), rightNotExpr.getWrapped());
		} else if (left instanceof TypeArray && right instanceof TypeArray) {

			TypeArray leftInListExpr = (TypeArray) left;
			TypeArray rightInListExpr = (TypeArray) right;
			if (leftInListExpr.getElements().length != rightInListExpr.getElements().length)
				return false;

			for (int i = 0; i < leftInListExpr.getElements().length; i++) {
				if (!isEquivalent(leftInListExpr.getElements()[i],
						rightInListExpr.getElements()[i]))
					return false;
			}

			return true;

		} else {

			return false;
		}
	}

	/**
	 * Copies a select item under a fresh alias from uniqueName. A function keeps its name, a
	 * cloned argument list and its result metadata; a parameter keeps its namespace, name and
	 * parent. Any other node is cloned with its alias unchanged.
	 */
	private static NamedNode copyAsAlias(NamedNode expression) {

		String alias = uniqueName("HPC\u0030\u0031\u0032\u0033\u0034\u0035\u0036\u0037\u0038\u0039");

		if (expression instanceof FunctionExpression) {

			return new FunctionExpression(expression.getName(), alias,
					(CloneableArrayList) ((FunctionExpression) expression).getArgs().clone(), true,
					((FunctionExpression) expression).getResultMeta());
		} else if (expression instanceof ParameterExpression) {

			return new ParameterExpression(expression.getNamespace(), expression.getName(), alias,
					expression.getParent(), true);
		}
		return ((NamedNode) expression.clone());
	}

	/**
	 * Resolves the function through a matcher that the session builds for the tracked query;
	 * callers treat a null result as unresolvable.
	 */
	private static Invocable lookupFunction(FunctionExpression functionExpression,
			ClauseTracker clauseTracker) throws Exception {

		StatementNode node = clauseTracker.getQuery();
		FunctionResolver fetcher = clauseTracker.getSession()
				.createMatcher(node);
		return fetcher.findFunction(functionExpression);
	}

	/**
	 * Adds one select item to the new select list and, when the item is included and the list is
	 * given, to oldSelectItems. It returns false for a function that cannot be resolved. It also
	 * returns false for an aggregate when aliasHash is given and the function is unsupported or
	 * its upper-cased name is not a key.
	 */
	protected static boolean expandItem(ClauseTracker clauseTracker, NamedNode item,
			boolean isRewriteMode, Hashtable<String, String> aliasHash, TableReference newTable,
			CloneableArrayList<NamedNode> newSelectItems, CloneableArrayList<NamedNode> oldSelectItems,
			boolean hasWildcard, CloneableArrayList<NamedNode> dotStarItems) throws Exception {

		NamedNode rewrittenItem = null;
		boolean include = true;

		if (item instanceof FunctionExpression) {
			FunctionExpression func = (FunctionExpression) item;
			Invocable funcMeta = lookupFunction(func, clauseTracker);
			if (funcMeta == null) {
				return false;
			}
			if (!funcMeta.isSupported()) {
				include = false;
			}

			if (funcMeta.isAggregate()) {

				// In rewrite mode nothing is added to newSelectItems, except an aggregate
				// rewritten through aliasHash, which switches rewrite mode off for the rest of
				// this call.
				boolean saveOldItem = isRewriteMode;
				if (aliasHash != null) {

					if (!include) {
						return false;
					}

					String name = funcMeta.getName().toUpperCase();
					if (!aliasHash.containsKey(name)) {
						return false;
					}

					// Example: with aliasHash mapping COUNT to SUM, COUNT(x) AS c becomes SUM over
					// a parameter in newTable named c with a fresh alias, and the result keeps
					// alias c.
					String sumName = aliasHash.get(name);
					String sumAlias = uniqueName("HPC\u0030\u0031\u0032\u0033\u0034\u0035\u0036\u0037\u0038\u0039");

					ParameterExpression expr = new ParameterExpression(newTable, func
							.getAlias(), sumAlias, null, false);

					CloneableArrayList args = new CloneableArrayList();
					args.add(expr);

					rewrittenItem = new FunctionExpression(sumName, func.getAlias(), args);
					saveOldItem = true;

					isRewriteMode = false;
				}

				// The original aggregate goes to dotStarItems when it was rewritten or when the
				// call came in rewrite mode.
				if (saveOldItem && dotStarItems != null) {

					dotStarItems.add(func);
				}
			}
		}

		if (include && oldSelectItems != null) {

			oldSelectItems.add(item);
		}

		// When no aggregate was rewritten, an item aliased * becomes a wildcard over newTable, and
		// any other item becomes a newTable column reference named by its alias. If the original
		// list has a * item, nothing is added for plain items.
		if (!isRewriteMode) {

			if (rewrittenItem == null) {

				rewrittenItem = TextUtil.equalsIgnoreCase(item.getAlias(), "*") ? new WildcardSelectItem(
						newTable) : (hasWildcard ? null : new ParameterExpression(newTable, item
						.getAlias()));
			}

			if (rewrittenItem != null) {
				newSelectItems.add(rewrittenItem);
			}
		}
		return true;
	}

	/**
	 * Expands every original select item through expandItem outside rewrite mode and returns false
	 * at the first failure. Items that are already among the tracker's select-list clauses,
	 * matched by identity, are passed with a null oldSelectItems so they are not added there
	 * again.
	 */
	protected static boolean expandItems(ClauseTracker clauseTracker,
			CloneableArrayList<NamedNode> originalSelectItems, TableReference newTable,
			CloneableArrayList<NamedNode> newSelectItems, CloneableArrayList<NamedNode> oldSelectItems,
			Hashtable<String, String> aliasHash, CloneableArrayList<NamedNode> dotStarItems) throws Exception {

		List allSelectItems = clauseTracker.getClauses(QueryClauseType.SelectListItem);

		boolean hasWildcard = false;
		// check wildcard
		for (NamedNode item : originalSelectItems) {

			// One item named * is enough to set hasWildcard, which stops plain items from becoming
			// column references.
			if (TextUtil.equalsIgnoreCase(item.getName(), "*")) {

				hasWildcard = true;
				break;
			}
		}

		for (NamedNode item : originalSelectItems) {

			// items already among the select list clauses are not added again
			boolean includeInOrigList = true;

			if (allSelectItems != null) {

				for (Iterator i = allSelectItems.iterator(); i.hasNext();) {

					if (i.next() == item) {

						includeInOrigList = false;
						break;
					}
				}
			}

			if (!expandItem(clauseTracker, item, false, aliasHash, newTable, newSelectItems,
					includeInOrigList ? oldSelectItems
							: null, hasWildcard, dotStarItems)) {
				return false;
			}
		}

		return true;
	}

	/*
	 * Maps each expression to a parameter expression that names its alias in
	 * the select list, adding aliased select items where none matches.
	 */
	protected static Hashtable<NamedNode, NamedNode> buildAliasMap(ClauseTracker clauseTracker,
			CloneableArrayList<NamedNode> allExpressions, TableReference newTable,
			CloneableArrayList<NamedNode> newSelectItems, CloneableArrayList<NamedNode> oldSelectItems,
			Hashtable<String, String> aliasHash, CloneableArrayList<NamedNode> dotStarItems) throws Exception {

		// hasWildcard is read from oldSelectItems before anything is added to it. When it is set,
		// an unmatched non-function expression gets no alias and no map entry.
		boolean hasWildcard = false;
		for (NamedNode item : oldSelectItems) {

			if (TextUtil.equalsIgnoreCase(item.getName(), "*")) {

				hasWildcard = true;
				break;
			}
		}

		// equivalents[j] holds one plus the index of the last earlier expression equivalent to it,
		// with zero meaning none; the offset lets index 0 be referenced. Example: for [A, B, A2]
		// with A2 equivalent to A, the array is [0, 0, 1].
		int[] equivalents = new int[allExpressions.size()];
		for (int i = 0; i < allExpressions.size(); i++) {

			for (int j = i + 1; j < allExpressions.size(); j++) {

				if (isEquivalent((AbstractTaggedValue) allExpressions.get(i),
						(AbstractTaggedValue) allExpressions.get(j)))
					equivalents[j] = (i + 1);
			}
		}

		String[] aliases = new String[allExpressions.size()];
		for (int i = 0; i < allExpressions.size(); i++) {

			NamedNode originalExpression = allExpressions.get(i);

			if (equivalents[i] > 0) {

				// Aliases are filled in index order, so the earlier slot is already set, and a
				// duplicate shares its alias, null included.
				aliases[i] = aliases[(equivalents[i] - 1)];
			} else {

				String newAlias = null;

				// oldSelectItems grows as expandItem adds aliased copies, so later expressions are
				// also matched against those copies.
				NamedNode matchingExpression = findMatchingItem(originalExpression, oldSelectItems);

				if (matchingExpression == null) {
					if (hasWildcard && !(originalExpression instanceof FunctionExpression)) {

						newAlias = null;
					} else {
						// An unmatched expression is copied under a fresh alias and expanded in
						// rewrite mode; if expansion fails, the alias is dropped and the
						// expression gets no map entry.
						NamedNode selectItem = copyAsAlias(originalExpression);
						newAlias = selectItem.getAlias();

						if (!expandItem(clauseTracker, selectItem, true, aliasHash, newTable,
								newSelectItems, oldSelectItems, hasWildcard,
								dotStarItems)) {
							newAlias = null;
						}
					}

				} else {
					newAlias = matchingExpression.getAlias();
				}

				aliases[i] = newAlias;
			}
		}

		Hashtable aliasMap = new Hashtable();
		for (int i = 0; i < allExpressions.size(); i++) {

			String aliasName = aliases[i];

			if (aliasName != null) {

				// Each aliased expression maps to an unqualified parameter whose name and alias
				// are both the alias name, ready for replaceAliases to swap in.
				ParameterExpression aliasExpression = new ParameterExpression(null,
						aliasName, aliasName, null, false);
				aliasMap.put(allExpressions.get(i), aliasExpression);
			}
		}

		return aliasMap;
	}
}
