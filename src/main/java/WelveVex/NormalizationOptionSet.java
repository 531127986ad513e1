package WelveVex;

import java.util.HashSet;
import java.util.Set;

/**
 * The normalization options of a statement: the rewrite steps, by name, that the normalizer runs
 * on the statement tree before it is executed (ConnectorProperty.NormalizationOptions). Names
 * are matched without regard to case or underscores, so "SemiAntiJoinEXISTS" and
 * "semiantijoin_exists" name the same step.
 */
public class NormalizationOptionSet {
    /** The options of a statement with no NormalizationOptions: no step. */
    public static final String[] DEFAULT_OPTIONS = new String[0];

    /** Same as DEFAULT_OPTIONS. */
    public static final String[] DEFAULT = DEFAULT_OPTIONS;

    private final Set<String> options = new HashSet<String>();

    /**
     * Options from the given names; null gives none.
     */
    public NormalizationOptionSet(String[] names) {
        if (names != null) {
            for (String name : names) {
                if (name != null && name.trim().length() > 0) {
                    options.add(key(name));
                }
            }
        }
    }

    /**
     * Options from typed properties: each step whose key is set to true.
     */
    public NormalizationOptionSet(TypedProperties properties) {
        for (NormalizationKind kind : NormalizationKind.values()) {
            if (properties.getBoolean(kind, false)) {
                options.add(key(kind.name()));
            }
        }
    }

    /** The options of the given names. */
    public static NormalizationOptionSet create(String[] names) {
        return new NormalizationOptionSet(names);
    }

    /** Same as create. */
    public static NormalizationOptionSet of(String[] names) {
        return create(names);
    }

    /** Same as create. */
    public static NormalizationOptionSet fromOptions(String[] names) {
        return create(names);
    }

    /**
     * The options of the given names, or null when there are none, so that nothing is
     * normalized.
     */
    public static NormalizationOptionSet parse(String[] names) {
        NormalizationOptionSet result = create(names);
        return result.options.isEmpty() ? null : result;
    }

    /**
     * Whether normalization can change a statement: true when any step is on.
     */
    public boolean isModified() {
        return !options.isEmpty();
    }

    private static String key(String name) {
        return name.trim().replace("_", "").toLowerCase();
    }

    private boolean has(String name) {
        return options.contains(key(name));
    }

    public boolean useAnonymousAlias() {
        return has("AnonymousAlias");
    }

    public boolean useAppendNestedQueryTableName() {
        return has("AppendNestedQueryTableName");
    }

    public boolean useConcatFlatten() {
        return has("ConcatFlatten");
    }

    public boolean useConstantColumn() {
        return has("ConstantColumn");
    }

    public boolean useCoreFunctionSubstitute() {
        return has("CoreFunctionSubstitute");
    }

    public boolean useCountDistinct() {
        return has("CountDistinct");
    }

    public boolean useCriteria() {
        return has("Criteria");
    }

    public boolean useCriteriaInJoin() {
        return has("CriteriaInJoin");
    }

    public boolean useCriteriaWithNot() {
        return has("CriteriaWithNot");
    }

    public boolean useCriteriaWithSubQuery() {
        return has("CriteriaWithSubQuery");
    }

    public boolean useDistinct() {
        return has("Distinct");
    }

    public boolean useDummyTable() {
        return has("DummyTable");
    }

    public boolean useEmptyGroupBy() {
        return has("EmptyGroupBy");
    }

    public boolean useEquiInnerJoin() {
        return has("EquiInnerJoin");
    }

    public boolean useExpandAsterisk() {
        return has("ExpandAsterisk");
    }

    public boolean useFixUniqueAlias() {
        return has("FixUniqueAlias");
    }

    public boolean useFormulaAlias() {
        return has("FormulaAlias");
    }

    public boolean useFullOuterJoin() {
        return has("FullOuterJoin");
    }

    public boolean useFunctionSubstitute() {
        return has("FunctionSubstitute");
    }

    public boolean useImplicitCommaJoin() {
        return has("ImplicitCommaJoin");
    }

    public boolean useImplicitCrossJoin() {
        return has("ImplicitCrossJoin");
    }

    public boolean useImplicitInnerJoin() {
        return has("ImplicitInnerJoin");
    }

    public boolean useImplicitNaturalJoin() {
        return has("ImplicitNaturalJoin");
    }

    public boolean useMinimizeCriteria() {
        return has("MinimizeCriteria");
    }

    public boolean useNestedJoin() {
        return has("NestedJoin");
    }

    public boolean useOperationExpression() {
        return has("OperationExpression");
    }

    public boolean usePredictTrue() {
        return has("PredictTrue");
    }

    public boolean useRemoveDistinctIfColumnUnique() {
        return has("RemoveDistinctIfColumnUnique");
    }

    public boolean useReplaceAliasInGroupBy() {
        return has("ReplaceAliasInGroupBy");
    }

    public boolean useReplaceAliasInOrderBy() {
        return has("ReplaceAliasInOrderBy");
    }

    public boolean useReplaceAliasInProjection() {
        return has("ReplaceAliasInProjection");
    }

    public boolean useReplaceByAliasInGroupBy() {
        return has("ReplaceByAliasInGroupBy");
    }

    public boolean useReplaceByAliasInOrderBy() {
        return has("ReplaceByAliasInOrderBy");
    }

    public boolean useResolveObjectNames() {
        return has("ResolveObjectNames");
    }

    public boolean useResolveTableAlias() {
        return has("ResolveTableAlias");
    }

    public boolean useRightJoin() {
        return has("RightJoin");
    }

    public boolean useSemiAntiJoinExists() {
        return has("SemiAntiJoinExists");
    }

    public boolean useSemiAntiJoinIn() {
        return has("SemiAntiJoinIn");
    }

    public boolean useStrExprOrderBy() {
        return has("StrExprOrderBy");
    }

    public boolean useTableExprWithQuery() {
        return has("TableExprWithQuery");
    }

    public boolean useUniqueAlias() {
        return has("UniqueAlias");
    }

    public boolean useWrapSubExpr() {
        return has("WrapSubExpr");
    }
}
