package WelveVex;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the list of rewrite steps from the options and runs them in order over a statement tree.
 */
final class QueryNormalizer
{
	private ArrayList<NormalizationStep> steps = new ArrayList<>();

	private final NormalizationOptionSet options;
	private final List<Exception> errors;
	private final Criteria context;

	public QueryNormalizer(NormalizationOptionSet options, Criteria context, List<Exception> errors)
	{
		this.options = options;
		this.errors = errors;
		this.context = context;
	}

	/**
	 * Runs every enabled normalization step over the node.
	 */
	public void normalize(ColumnInfoSet node)
	{
		// Steps are appended to the existing list on every call, so calling normalize twice on one
		// instance runs each step twice.
		addStepsFor(options);

		if (ExpressionUtil.debug)
		{
			System.out.println("***** Entering normalization *****");
			System.out.println(node.toString());

		}

		// Order matters: each step sees the tree as the steps before it left it, so addStepsFor
		// order is the execution order.
		for (NormalizationStep step : steps)
		{
			step.apply(node);

			if (ExpressionUtil.debug)
			{
				System.out.println("*****After <" + step.getName() + "> *****");
				System.out.println(node.toString());
			}
		}
	}

	private void addStepsFor(NormalizationOptionSet options)
	{
		// Only one implicit join style is used; when several options are on, the first in this
		// chain wins.
		if (options.useImplicitCommaJoin())
			addStep(GroupByKind.ImplicitCommaJoin);
		else if (options.useImplicitNaturalJoin())
			addStep(GroupByKind.ImplicitNaturalJoin);
		else if (options.useImplicitCrossJoin())
			addStep(GroupByKind.ImplicitCrossJoin);
		else if (options.useImplicitInnerJoin())
			addStep(GroupByKind.ImplicitInnerJoin);

		if (options.useExpandAsterisk())
			addStep(GroupByKind.ExpandAsterisk);

		if (options.useConcatFlatten())
			addStep(GroupByKind.ConcatFlatten);

		if (options.useOperationExpression())
			addStep(GroupByKind.OperationExpression);

		if (options.useAnonymousAlias())
			addStep(GroupByKind.AnonymousAlias);

		if (options.useAppendNestedQueryTableName())
			addStep(GroupByKind.AppendNestedQueryTableName);

		if (options.useRightJoin())
			addStep(GroupByKind.RightJoin);

		if (options.useNestedJoin())
			addStep(GroupByKind.NestedJoin);

		if (options.useEquiInnerJoin())
			addStep(GroupByKind.EquiInnerJoin);

		if (options.useRemoveDistinctIfColumnUnique())
			addStep(GroupByKind.RemoveDistinctIfColumnUnique);

		if (options.useStrExprOrderBy())
			addStep(GroupByKind.StrExprOrderBy);

		if (options.useCriteriaWithSubQuery())
			addStep(GroupByKind.CriteriaWithSubQuery);

		if (options.useSemiAntiJoinExists())
			addStep(GroupByKind.SemiAntiJoinEXISTS);

		if (options.useSemiAntiJoinIn())
			addStep(GroupByKind.SemiAntiJoinIN);

		if (options.useFormulaAlias())
			addStep(GroupByKind.FormulaAlias);

		if (options.useTableExprWithQuery())
			addStep(GroupByKind.TableExprWithQuery);

		// Checks the same option as the earlier RemoveDistinctIfColumnUnique step, so when it is
		// on that step runs twice, before and after the join and alias rewrites.
		if (options.useRemoveDistinctIfColumnUnique())
			addStep(GroupByKind.RemoveDistinctIfColumnUnique);

		if (options.useConstantColumn())
			addStep(GroupByKind.ConstantColumn);

		if (options.useDistinct())
			addStep(GroupByKind.Distinct);

		if (options.useReplaceAliasInGroupBy())
			addStep(GroupByKind.ReplaceAliasInGroupBy);

		if (options.useReplaceAliasInOrderBy())
			addStep(GroupByKind.ReplaceAliasInOrderBy);

		if (options.useReplaceByAliasInGroupBy())
			addStep(GroupByKind.ReplaceByAliasInGroupBy);

		if (options.useReplaceByAliasInOrderBy())
			addStep(GroupByKind.ReplaceByAliasInOrderBy);

		if (options.useCountDistinct())
			addStep(GroupByKind.Count_Distinct);

		if (options.useCriteriaInJoin())
			addStep(GroupByKind.CriteriaInJoin);

		if (options.usePredictTrue())
			addStep(GroupByKind.PredictTrue);

		if (options.useCriteriaWithNot())
			addStep(GroupByKind.CriteriaWithNot);

		if (options.useCriteria())
			addStep(GroupByKind.Criteria);

		if (options.useMinimizeCriteria())
			addStep(GroupByKind.MinimizeCriteria);

		if (options.useWrapSubExpr())
			addStep(GroupByKind.WrapSubExpr);

		if (options.useFixUniqueAlias())
			addStep(GroupByKind.FixUniqueAlias);

		if (options.useUniqueAlias())
			addStep(GroupByKind.UniqueAlias);

		if (options.useFunctionSubstitute())
			addStep(GroupByKind.FunctionSubstitute);

		if (options.useCoreFunctionSubstitute())
			addStep(GroupByKind.CoreFunctionSubstitute);

		if (options.useResolveTableAlias())
			addStep(GroupByKind.ResolveTableAlias);

		if (options.useDummyTable())
			addStep(GroupByKind.DummyTable);

		if (options.useResolveObjectNames())
			addStep(GroupByKind.ResolveObjectNames);

		if (options.useEmptyGroupBy())
			addStep(GroupByKind.EmptyGroupBy);

		if (options.useFullOuterJoin())
			addStep(GroupByKind.FullOuterJoin);
		
		if (options.useReplaceAliasInProjection())
			addStep(GroupByKind.ReplaceAliasInProjection);
	}

	/**
	 * Maps each kind to its step object; every step shares the same context and error list. Kinds
	 * without a case add nothing.
	 */
	private void addStep(GroupByKind step)
	{
		switch (step)
		{
		case ImplicitCommaJoin:
		case ImplicitNaturalJoin:
		case ImplicitCrossJoin:
		case ImplicitInnerJoin:
			steps.add(new ImplicitJoinVisitor(step, context, errors));
			break;
		case TableExprWithQuery:
			steps.add(new TableExprWithQueryVisitor(context, errors));
			break;
		case CriteriaWithSubQuery:
			steps.add(new CriteriaWithSubQueryStep(context, errors));
			break;
		case CriteriaWithNot:
			steps.add(new CriteriaWithNotStep(context, errors));
			break;
		case Criteria:
			steps.add(new CriteriaStep(context, errors));
			break;
		case ResolveTableAlias:
			steps.add(new ResolveTableAliasStep(context, errors));
			break;
		case FixUniqueAlias:
			steps.add(new FixUniqueAliasStep(context, errors));
			break;
		case UniqueAlias:
			steps.add(new UniqueAliasChecker(context, errors));
			break;
		case CriteriaInJoin:
			steps.add(new CriteriaInJoinStep(context, errors));
			break;
		case OperationExpression:
			steps.add(new OperationExpressionStep(context, errors));
			break;
		case AppendNestedQueryTableName:
			steps.add(new NestedQueryAppender(context, errors));
			break;
		case RightJoin:
			steps.add(new RightJoinNode(context, errors));
			break;
		case MinimizeCriteria:
			steps.add(new MinimizeCriteriaStep(context, errors));
			break;
		case ConstantColumn:
			steps.add(new ConstantColumnStep(context, errors));
			break;
		case EmptyGroupBy:
			steps.add(new EmptyGroupByStep(context, errors));
			break;
		case FormulaAlias:
			steps.add(new FormulaAliasStep(context, errors));
			break;
		case NestedJoin:
			steps.add(new NormalizeNestedJoinRule(context, errors));
			break;
		case Distinct:
			steps.add(new DistinctStep(context, errors));
			break;
		case Count_Distinct:
			steps.add(new CountDistinctStep(context, errors));
			break;
		case PredictTrue:
			steps.add(new PredictTrueStep(context, errors));
			break;
		case EquiInnerJoin:
			steps.add(new EquiInnerJoinStep(context, errors));
			break;
		case FullOuterJoin:
			steps.add(new FullOuterJoinStep(context, errors));
			break;
		case SemiAntiJoinIN:
			steps.add(new SemiAntiJoinInStep(context, errors));
			break;
		case SemiAntiJoinEXISTS:
			steps.add(new SemiAntiJoinExistsStep(context, errors));
			break;
		case FunctionSubstitute:
			// Both function substitution steps use the same visitor type and differ only in the
			// handler table they are given.
			steps.add(new FunctionSubstituteStep(GroupByKind.FunctionSubstitute,
					context, errors, Handlers.handlers));
			break;

		case CoreFunctionSubstitute:
			steps.add(new FunctionSubstituteStep(GroupByKind.CoreFunctionSubstitute,
					context, errors, Handlers.backupHandlers));
			break;
		case RemoveDistinctIfColumnUnique:
			steps.add(new DistinctRemovalTask(context, errors));
			break;
		case StrExprOrderBy:
			steps.add(new StrExprOrderByStep(context, errors));
			break;
		case WrapSubExpr:
			steps.add(new SubExprErrorCollector(context, errors));
			break;
		case ConcatFlatten:
			steps.add(new ConcatFlattenStep(context, errors));
			break;
		case ExpandAsterisk:
			steps.add(new ExpandAsteriskTask(context, errors));
			break;
		case AnonymousAlias:
			steps.add(new AnonymousAliasStep(context, errors));
			break;
		case ReplaceAliasInGroupBy:
		case ReplaceAliasInOrderBy:
			steps.add(new AliasReplacingVisitor(context, errors, step));
			break;
		case ReplaceByAliasInGroupBy:
		case ReplaceByAliasInOrderBy:
			steps.add(new GroupOrderByAliasReplacer(context, errors, step));
			break;
		case DummyTable:
			steps.add(new DummyTableStep(errors));
			break;
		case ResolveObjectNames:
			steps.add(new ResolveNamesTask(context, errors));
			break;
		case ReplaceAliasInProjection:
			steps.add(new ResolveObjectNamesTask(context, errors));
			break;
		default:
		}
	}
}
