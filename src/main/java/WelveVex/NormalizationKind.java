package WelveVex;

/**
 * The rewrite steps a query goes through before it runs, in the order QueryNormalizer adds them;
 * TypedProperties and the query options switch each on by its name.
 */
public enum NormalizationKind
{
    ImplicitCommaJoin,
    ImplicitNaturalJoin,
    ImplicitCrossJoin,
    ImplicitInnerJoin,
    ExpandAsterisk,
    ConcatFlatten,
    OperationExpression,
    AnonymousAlias,
    AppendNestedQueryTableName,
    RightJoin,
    NestedJoin,
    EquiInnerJoin,
    RemoveDistinctIfColumnUnique,
    StrExprOrderBy,
    CriteriaWithSubQuery,
    SemiAntiJoinEXISTS,
    SemiAntiJoinIN,
    FormulaAlias,
    TableExprWithQuery,
    ConstantColumn,
    Distinct,
    ReplaceAliasInGroupBy,
    ReplaceAliasInOrderBy,
    ReplaceByAliasInGroupBy,
    ReplaceByAliasInOrderBy,
    Count_Distinct,
    CriteriaInJoin,
    PredictTrue,
    CriteriaWithNot,
    Criteria,
    MinimizeCriteria,
    WrapSubExpr,
    FixUniqueAlias,
    UniqueAlias,
    FunctionSubstitute,
    CoreFunctionSubstitute,
    ResolveTableAlias,
    DummyTable,
    ResolveObjectNames,
    EmptyGroupBy,
    FullOuterJoin,
    ReplaceAliasInProjection
}
