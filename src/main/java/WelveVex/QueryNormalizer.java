/*
 * Builds and runs the chain of query normalization steps chosen by a NormalizationOptionSet.
 * normalize first calls addStepsFor, which tests the options in a fixed order and has addStep turn
 * each enabled kind into a concrete step object. The steps then run in list order on the same
 * StatementNode, each rewriting it in place for the next. Every step built receives the shared
 * errors list, and all but DummyTable also receive the Criteria context, so failures the steps
 * report collect in the caller's list.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.List;

final class QueryNormalizer
{
	/**
	 * Filled by addStepsFor in the order the options are tested; normalize applies the steps in
	 * this same order.
	 */
	private ArrayList<NormalizationStep> steps = new ArrayList<>();

	private final NormalizationOptionSet options;
	private final List<Exception> errors;
	private final Criteria context;

	/**
	 * options decides which steps exist; context and errors are handed on to the steps as they are
	 * built, not used here directly.
	 */
	public QueryNormalizer(NormalizationOptionSet options, Criteria context, List<Exception> errors)
	{
		this.options = options;
		this.errors = errors;
		this.context = context;
	}

	/**
	 * Runs every enabled normalization step over the node.
	 */
	public void normalize(StatementNode node)
	{
		// Steps are built from the options here, on the call, rather than in the constructor.
		addStepsFor(options);

		// With ExpressionUtil.debug set, the node's text is printed before the first step and
		// after each one, which shows exactly what each step changed.
		if (ExpressionUtil.debug)
		{
			System.out.println("***** Entering normalization *****");
			System.out.println(node.toString());

		}

		// Each step works on the same node and sees the rewrites of the steps before it, so the
		// order set in addStepsFor is significant.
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

	/**
	 * Tests each option in a fixed sequence and appends the matching step, so this sequence is the
	 * execution order. Moving a test changes when that rewrite runs relative to the others.
	 */
	private void addStepsFor(NormalizationOptionSet options)
	{
		// Only one implicit-join step is added: the first true option among comma, natural, cross
		// and inner wins. For example, with comma and cross both enabled, only ImplicitCommaJoin
		// is added.
		if (options.useImplicitCommaJoin())
			addStep(NormalizationKind.ImplicitCommaJoin);
		else if (options.useImplicitNaturalJoin())
			addStep(NormalizationKind.ImplicitNaturalJoin);
		else if (options.useImplicitCrossJoin())
			addStep(NormalizationKind.ImplicitCrossJoin);
		else if (options.useImplicitInnerJoin())
			addStep(NormalizationKind.ImplicitInnerJoin);

		if (options.useExpandAsterisk())
			addStep(NormalizationKind.ExpandAsterisk);

		if (options.useConcatFlatten())
			addStep(NormalizationKind.ConcatFlatten);

		if (options.useOperationExpression())
			addStep(NormalizationKind.OperationExpression);

		if (options.useAnonymousAlias())
			addStep(NormalizationKind.AnonymousAlias);

		if (options.useAppendNestedQueryTableName())
			addStep(NormalizationKind.AppendNestedQueryTableName);

		if (options.useRightJoin())
			addStep(NormalizationKind.RightJoin);

		if (options.useNestedJoin())
			addStep(NormalizationKind.NestedJoin);

		if (options.useEquiInnerJoin())
			addStep(NormalizationKind.EquiInnerJoin);

		// This option is tested again after TableExprWithQuery, so when enabled
		// DistinctRemovalTask is added at both points and runs twice.
		if (options.useRemoveDistinctIfColumnUnique())
			addStep(NormalizationKind.RemoveDistinctIfColumnUnique);

		if (options.useStrExprOrderBy())
			addStep(NormalizationKind.StrExprOrderBy);

		if (options.useCriteriaWithSubQuery())
			addStep(NormalizationKind.CriteriaWithSubQuery);

		if (options.useSemiAntiJoinExists())
			addStep(NormalizationKind.SemiAntiJoinEXISTS);

		if (options.useSemiAntiJoinIn())
			addStep(NormalizationKind.SemiAntiJoinIN);

		if (options.useFormulaAlias())
			addStep(NormalizationKind.FormulaAlias);

		if (options.useTableExprWithQuery())
			addStep(NormalizationKind.TableExprWithQuery);

		if (options.useRemoveDistinctIfColumnUnique())
			addStep(NormalizationKind.RemoveDistinctIfColumnUnique);

		if (options.useConstantColumn())
			addStep(NormalizationKind.ConstantColumn);

		if (options.useDistinct())
			addStep(NormalizationKind.Distinct);

		if (options.useReplaceAliasInGroupBy())
			addStep(NormalizationKind.ReplaceAliasInGroupBy);

		if (options.useReplaceAliasInOrderBy())
			addStep(NormalizationKind.ReplaceAliasInOrderBy);

		if (options.useReplaceByAliasInGroupBy())
			addStep(NormalizationKind.ReplaceByAliasInGroupBy);

		if (options.useReplaceByAliasInOrderBy())
			addStep(NormalizationKind.ReplaceByAliasInOrderBy);

		if (options.useCountDistinct())
			addStep(NormalizationKind.Count_Distinct);

		if (options.useCriteriaInJoin())
			addStep(NormalizationKind.CriteriaInJoin);

		if (options.usePredictTrue())
			addStep(NormalizationKind.PredictTrue);

		if (options.useCriteriaWithNot())
			addStep(NormalizationKind.CriteriaWithNot);

		// Adds a CriteriaStep, which runs OperatorRewriter on accepted nodes and puts its failures
		// into errors.
		if (options.useCriteria())
			addStep(NormalizationKind.Criteria);

		if (options.useMinimizeCriteria())
			addStep(NormalizationKind.MinimizeCriteria);

		if (options.useWrapSubExpr())
			addStep(NormalizationKind.WrapSubExpr);

		if (options.useFixUniqueAlias())
			addStep(NormalizationKind.FixUniqueAlias);

		if (options.useUniqueAlias())
			addStep(NormalizationKind.UniqueAlias);

		if (options.useFunctionSubstitute())
			addStep(NormalizationKind.FunctionSubstitute);

		if (options.useCoreFunctionSubstitute())
			addStep(NormalizationKind.CoreFunctionSubstitute);

		if (options.useResolveTableAlias())
			addStep(NormalizationKind.ResolveTableAlias);

		if (options.useDummyTable())
			addStep(NormalizationKind.DummyTable);

		if (options.useResolveObjectNames())
			addStep(NormalizationKind.ResolveObjectNames);

		if (options.useEmptyGroupBy())
			addStep(NormalizationKind.EmptyGroupBy);

		if (options.useFullOuterJoin())
			addStep(NormalizationKind.FullOuterJoin);
		
		if (options.useReplaceAliasInProjection())
			addStep(NormalizationKind.ReplaceAliasInProjection);
	}

	/**
	 * Creates the step object for one kind and appends it to steps; a kind with no case reaches
	 * the empty default and adds nothing.
	 */
	private void addStep(NormalizationKind step)
	{
		switch (step)
		{
		// All four implicit-join kinds share ImplicitJoinVisitor, which receives the kind so it
		// knows which join form to apply.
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
		// Both function-substitution kinds use FunctionSubstituteStep and differ only in kind and
		// handler table: Handlers.handlers here, Handlers.backupHandlers for the core variant.
		case FunctionSubstitute:
			steps.add(new FunctionSubstituteStep(NormalizationKind.FunctionSubstitute,
					context, errors, Handlers.handlers));
			break;

		case CoreFunctionSubstitute:
			steps.add(new FunctionSubstituteStep(NormalizationKind.CoreFunctionSubstitute,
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
		// The group-by and order-by variants share one class per pair and receive the kind to tell
		// them apart.
		case ReplaceAliasInGroupBy:
		case ReplaceAliasInOrderBy:
			steps.add(new AliasReplacingVisitor(context, errors, step));
			break;
		case ReplaceByAliasInGroupBy:
		case ReplaceByAliasInOrderBy:
			steps.add(new GroupOrderByAliasReplacer(context, errors, step));
			break;
		// DummyTableStep is the only step built without the Criteria context.
		case DummyTable:
			steps.add(new DummyTableStep(errors));
			break;
		case ResolveObjectNames:
			steps.add(new ResolveNamesTask(context, errors));
			break;
		// ReplaceAliasInProjection is served by ResolveObjectNamesTask, while ResolveObjectNames
		// above uses ResolveNamesTask.
		case ReplaceAliasInProjection:
			steps.add(new ResolveObjectNamesTask(context, errors));
			break;
		default:
		}
	}
}
