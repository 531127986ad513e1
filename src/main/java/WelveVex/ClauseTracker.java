/*
 * Sorts the parts of a parsed query into clause kinds (Where, Join, Grouping, Having, OrderBy,
 * Limit, Offset and others) and derives which clauses may be handled from that sorting. setup
 * takes the clause map, pending batches, completeness and properties from a PushdownAnalysis,
 * classifies every pending batch with classifyClause and then sets currentLevel to the lowest
 * clause kind present in the map, by the enum's declaration order. accessFor compares a clause
 * kind with that level, and canLimit, canOffset, canOrderBy and canWhere build their answers on
 * it. nestingOf walks expression trees by reference to tell whether an item lies inside an
 * expression, either plainly or under an aggregate function. execute tries a fixed series of plan
 * builders and returns the result of the first one that yields a plan. The can* checks and execute
 * read state that setup stores.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Tracks the current clause level
 */
public class ClauseTracker
{

    /**
     * 当前子句层级
     */
    private QueryClauseType currentLevel = QueryClauseType.Full;
    /**
     * 所有子句映射
     */
    private Hashtable<QueryClauseType, List<Object>> clauseMap = new Hashtable<QueryClauseType, List<Object>>();
    /**
     * 源查询
     */
    private StatementNode query;
    /**
     * 当前统计的完整性状态
     */
    private Completeness limitMode = Completeness.None;
    /**
     * 是否有效
     */
    private boolean hasClauses;
    /**
     * 参数
     */
    private Hashtable<Object, Object> parameters;
    /**
     * 数据库相关统计信息
     */
    private TableMetaCache sqlState;

    /**
     * Stored at construction and only handed back through getContext.
     */
    private ParserOptions context;
    /**
     * 会话上下文
     */
    private SessionContext session;

    /**
     * 初始化
     */
    public ClauseTracker(StatementNode query, SessionContext session, ParserOptions context)
    {
        this.query = query;
        // A statistics cache built from the session and exposed through getStatistics.
        this.sqlState = new TableMetaCache(session);
        this.context = context;
        this.session = session;
    }

    /**
     * 初始化设置
     */
    void setup(PushdownAnalysis collector, boolean flag) throws Exception
    {
        // A null map from the collector sets hasClauses to false, which selects the no-map
        // branches in setup, canLimit, canOrderBy and execute.
        this.clauseMap = collector.getParameterMap();
        List<Object> objs = collector.getPendingBatches();
        this.limitMode = collector.getCompleteness();
        this.parameters = collector.getProperties();
        this.hasClauses = this.clauseMap != null;

        // When no map is supplied, an empty one is created. Under Completeness None, or Partial
        // with no pending batches, a Where marker is forced. Otherwise an empty Offset list is
        // registered, so Offset counts as present when the level is computed.
        if (!this.hasClauses)
        {
            this.clauseMap = new Hashtable<QueryClauseType, List<Object>>();
            if (this.limitMode == Completeness.None || (this.limitMode == Completeness.Partial && objs == null))
            {
                flag = true;
            }
            else
            {
                this.clauseMap.put(QueryClauseType.Offset, new ArrayList<Object>());
            }
        }
        // The Where marker is added only when no Where entry exists, so a Where list that is
        // already present is never replaced.
        if (flag && !this.clauseMap.containsKey(QueryClauseType.Where))
        {
            List<Object> singleList = new ArrayList<Object>();
            singleList.add(SqlCapabilityChecker2.whereMarker);
            this.clauseMap.put(QueryClauseType.Where, singleList);
        }
        // The batches are classified only after the map is settled, so marker and Offset entries
        // are already in place; a null batch list adds nothing.
        collectClauses(objs);
        // Only a supplied map is re-examined. An item under SelectListItem or Having whose
        // classification comes out lower is also added under that lower kind, and it stays in its
        // original list as well.
        if (this.hasClauses)
        {
            reclassifyClauses(QueryClauseType.SelectListItem);
            reclassifyClauses(QueryClauseType.Having);
        }
        // The level is computed last so that it sees every key added above.
        updateCurrentLevel();
    }

    /**
     * 收集所有子句，并填充分类
     */
    private void collectClauses(List<Object> list)
    {
        if (list == null)
        {
            return;
        }
        for (Object curItem : list)
        {
            // Each item goes under the kind classifyClause picks; an item of kind None is stored
            // under None too, so None can affect the level.
            QueryClauseType clauseType = classifyClause(curItem);
            addClause(curItem, clauseType);
        }
    }

    /**
     * 添加子句
     */
    protected void addClause(Object itemObj, QueryClauseType clauseType)
    {
        // getClauses returns null for an absent kind, so the list is created and stored before the
        // append. Adding the same item twice keeps both entries.
        List<Object> clauseList = getClauses(clauseType);
        if (clauseList == null)
        {
            clauseList = new ArrayList<Object>();
            this.clauseMap.put(clauseType, clauseList);
        }
        clauseList.add(itemObj);
    }

    /**
     * 更新最高层级
     */
    private void updateCurrentLevel()
    {
        // Determine supported clauses
        QueryClauseType curLevel = QueryClauseType.Full;
        // Finds the smallest key by enum order, starting from Full; an empty map leaves Full.
        for (QueryClauseType curType : clauseMap.keySet())
        {
            if (curLevel.compareTo(curType) > 0)
            {
                curLevel = curType;
            }
        }

        // currentLevel only moves downward, so a computed level above the stored one leaves the
        // stored level in place.
        if (this.currentLevel.compareTo(curLevel) > 0)
        {
            this.currentLevel = curLevel;
        }
    }


    /**
     * 对一段数据进行子句提取
     */
    private QueryClauseType classifyClause(Object itemObj)
    {
        // test for expressions, &c.
        if (itemObj == SqlCapabilityChecker2.whereMarker)
        {
            // The two markers are matched by identity before any tree search: the Where marker
            // gives Where and the null marker gives Grouping.
            return QueryClauseType.Where;
        }
        if (itemObj == SqlCapabilityChecker2.nullMarker)
        {
            return QueryClauseType.Grouping;
        }

        // An item found anywhere inside the query's value node counts as Where, whether it is
        // plainly nested or aggregated.
        NestingKind nestingKind = nestingOf(query.getValueNode(), itemObj);

        if (nestingKind != NestingKind.NotNested)
        {
            return QueryClauseType.Where;
        }

        if (query instanceof SelectQuery)
        {
            SelectQuery selectSpec = (SelectQuery) query;
            // Inside HAVING, a plain nesting gives Having and an aggregated one gives Grouping.
            nestingKind = nestingOf(selectSpec.getHavingClause(), itemObj);
            if (nestingKind != NestingKind.NotNested)
            {
                return nestingKind == NestingKind.Nested ? //
                        QueryClauseType.Having : QueryClauseType.Grouping;
            }
        }

        // These three types are SubSelect by type alone, and this test comes before the join and
        // attribute checks.
        if (itemObj instanceof ValueWrapper || itemObj instanceof WrappedExpression || itemObj instanceof SubqueryNode)
        {
            return QueryClauseType.SubSelect;
        }

        if (itemObj instanceof JoinSpec)
        {
            return QueryClauseType.Join;
        }

        // Test join statement
        for (JoinSpec curSpec = query.getParent().getCondition(); curSpec != null; curSpec = curSpec.getTable().getCondition())
        {
            // The loop walks the join chain from the parent's condition through each joined
            // table's condition until one is null; an item inside any join condition is Join.
            AbstractExpression joinCondition = curSpec.getJoinCondition();
            if (nestingOf(joinCondition, itemObj) != NestingKind.NotNested)
            {
                return QueryClauseType.Join;
            }
        }

        // A BinaryExpression2 that none of the checks above placed is None, and it never reaches
        // the attribute or ORDER BY tests below.
        if (itemObj instanceof BinaryExpression2)
        {
            return QueryClauseType.None;
        }

        if (itemObj instanceof AbstractTaggedValue)
        {
            // A tagged value is searched in each query attribute in order: plain nesting gives
            // SelectListItem and aggregated nesting gives Grouping.
            for (AbstractTaggedValue curDiff : query.getAttributes())
            {
                NestingKind curKind = nestingOf(curDiff, itemObj);
                if (curKind != NestingKind.NotNested)
                {
                    return curKind == NestingKind.Nested ? QueryClauseType.SelectListItem : QueryClauseType.Grouping;
                }
            }
        }

        if (itemObj instanceof ExpressionRef)
        {
            // Any ExpressionRef still unplaced is OrderBy, whatever it refers to.
            return QueryClauseType.OrderBy;
        }

        if (query instanceof SelectQuery)
        {
            SelectQuery selectSpec = (SelectQuery) query;
            // Limit and Offset are matched by identity with the query's own expressions, not by
            // nesting.
            if (selectSpec.getLimitExpr() == itemObj)
            {
                return QueryClauseType.Limit;
            }
            if (selectSpec.getOffsetExpr() == itemObj)
            {
                return QueryClauseType.Offset;
            }
            // An item inside a GROUP BY expression maps to OrderBy when plainly nested and to
            // Grouping when aggregated.
            nestingKind = findNesting(selectSpec.getGroupByItems(), itemObj);
            if (nestingKind != NestingKind.NotNested)
            {
                return nestingKind == NestingKind.Nested ? QueryClauseType.OrderBy : QueryClauseType.Grouping;
            }
            CloneableArrayList<AbstractTaggedValue> list =selectSpec.getSelectItems();
            if (list != null)
            {
                for (AbstractTaggedValue curDiff : list)
                {
                    // Any nesting within a select item, plain or aggregated, gives Grouping.
                    if (nestingOf(curDiff, itemObj) != NestingKind.NotNested)
                    {
                        return QueryClauseType.Grouping;
                    }
                }
            }
        }

        if (query instanceof CompositeSource)
        {
            // Composite sources repeat the Limit, Offset and entry checks against their own
            // expressions.
            CompositeSource unionSpec = (CompositeSource) query;
            if (unionSpec.getLimitExpr() == itemObj)
            {
                return QueryClauseType.Limit;
            }
            if (unionSpec.getOffsetExpr() == itemObj)
            {
                return QueryClauseType.Offset;
            }
            nestingKind = findNesting(unionSpec.getEntries(), itemObj);
            if (nestingKind != NestingKind.NotNested)
            {
                return nestingKind == NestingKind.Nested ? QueryClauseType.OrderBy : QueryClauseType.Grouping;
            }
        }
        // An item that matches none of the checks falls to None.
        return QueryClauseType.None;
    }

    /**
     * 子句的重新分类
     */
    private void reclassifyClauses(QueryClauseType level)
    {
        List<Object> list = getClauses(level);
        if (list == null)
        {
            return;
        }

        for (Object curObj : list)
        {
            QueryClauseType curLevel = classifyClause(curObj);
            // An item is added only when its new kind ranks below the list's kind. It goes into a
            // different list, so the list being iterated is not modified.
            if (level.compareTo(curLevel) > 0)
            {
                addClause(curObj, curLevel);
            }
        }
    }

    /**
     * Returns the first kind other than NotNested found across the refs' expressions, in list
     * order. A null list or no match gives NotNested.
     */
    private NestingKind findNesting(CloneableArrayList<ExpressionRef> refs, Object itemObj)
    {
        if (refs != null)
        {
            for (ExpressionRef curRef : refs)
            {
                NestingKind curKind = nestingOf(curRef.getExpression(), itemObj);
                if (curKind != NestingKind.NotNested)
                {
                    return curKind;
                }
            }
        }
        return NestingKind.NotNested;
    }

    /**
     * Nesting levels
     */
    public enum NestingKind
    {
        NotNested, //表示没有嵌套。
        Nested, //表示存在嵌套。
        Aggregated; //表示存在聚合操作。
    }

    /**
     * 对执行引擎进行判断
     */
    private QueryPlan lookupHandler(AbstractQueryCommand curItem, ExecutionContext step) throws Exception
    {
        // A null plan from the command tells execute to move on to the next candidate.
        return curItem.execute(step);
    }

    /**
     * Receives the last plan looked up in execute, which may be null.
     */
    private void releaseHandler(QueryPlan handler)
    {
    }

    /**
     * 获取子句的访问状态
     */
    private ClauseAccess accessFor(QueryClauseType clause)
    {
        // At the current level, a clause is AllowedPartially only if its list is non-empty and it
        // is neither Limit nor Offset. A level above the clause gives Allowed, and a level below
        // gives Forbidden.
        if (this.currentLevel.compareTo(clause) == 0)
        {
            List<Object> list = getClauses(clause);
            if (list == null)
            {
                // This arises when no list is stored for that kind, for example when the level is
                // still Full and the map has no Full entry.
                return ClauseAccess.Forbidden;
            }
            else if (list.size() > 0 && clause != QueryClauseType.Limit && clause != QueryClauseType.Offset)
            {
                return ClauseAccess.AllowedPartially;
            }
            else
            {
                return ClauseAccess.Forbidden;
            }
        }
        else if (this.currentLevel.compareTo(clause) > 0)
        {
            return ClauseAccess.Allowed;
        }
        else
        {
            return ClauseAccess.Forbidden;
        }
    }

    /**
     * 子句的访问级别
     */
    public enum ClauseAccess
    {
        Forbidden, // nothing is allowed.
        AllowedPartially, //部分基本信息已被允许，但没有完成。
        Allowed, //更高级别信息是允许的。
    }


    /**
     * Searches testObj for targetObj by reference. A direct hit gives Aggregated if testObj itself
     * is an aggregate function call, and Nested otherwise. Logical, comparison, NOT, function and
     * binary nodes are descended with the left side before the right. A hit beneath any aggregate
     * function on the path comes back as Aggregated. A null node or any other node type gives
     * NotNested.
     */
    public static NestingKind nestingOf(AbstractTaggedValue testObj, Object targetObj)
    {
        if (testObj == null)
        {
            return NestingKind.NotNested;
        }

        if (targetObj == testObj)
        {
            return (testObj instanceof FunctionExpression && ColumnResolver.isAggregateFunction(((FunctionExpression) testObj).getFunctionName())) ? //
                    NestingKind.Aggregated : NestingKind.Nested;
        }

        if (testObj instanceof LogicalExpression)
        {
            LogicalExpression equalObj = (LogicalExpression) testObj;
            NestingKind leftKind = nestingOf(equalObj.getLeft(), targetObj);
            if (leftKind != NestingKind.NotNested)
            {
                return leftKind;
            }
            return nestingOf(equalObj.getRight(), targetObj);
        }

        if (testObj instanceof ComparisonCondition)
        {
            ComparisonCondition equalObj = (ComparisonCondition) testObj;
            NestingKind leftKind = nestingOf(equalObj.getLeft(), targetObj);
            if (leftKind != NestingKind.NotNested)
            {
                return leftKind;
            }
            return nestingOf(equalObj.getRight(), targetObj);
        }

        if (testObj instanceof NotExpression)
        {
            NotExpression notExpr = (NotExpression) testObj;
            return nestingOf(notExpr.getWrapped(), targetObj);
        }

        if (testObj instanceof FunctionExpression)
        {
            FunctionExpression curExpr = (FunctionExpression) testObj;
            boolean isAggregate = ColumnResolver.isAggregateFunction(curExpr.getFunctionName());
            // Arguments are tried in order and the first hit decides the result; a non-aggregate
            // function passes that hit's kind through unchanged.
            for (AbstractTaggedValue argObj : curExpr.getArgs())
            {
                NestingKind curKind = nestingOf(argObj, targetObj);
                if (curKind != NestingKind.NotNested)
                {
                    return isAggregate ? NestingKind.Aggregated : curKind;
                }
            }
        }
        else if (testObj instanceof BinaryExpression2)
        {
            BinaryExpression2 math = (BinaryExpression2) testObj;
            NestingKind leftKind = nestingOf(math.getLeft(), targetObj);
            if (leftKind != NestingKind.NotNested)
            {
                return leftKind;
            }
            // The right operand is probed when the left operand gives NotNested.
            leftKind = nestingOf(math.getRight(), targetObj);
            if (leftKind != NestingKind.NotNested)
            {
                return leftKind;
            }
        }

        return NestingKind.NotNested;
    }

    /**
     * 是否已提供子句映射
     */
    public boolean isSetUp()
    {
        // True only when setup received a non-null clause map.
        return this.hasClauses;
    }

    /**
     * 是否可去掉Limit子句
     */
    public boolean canLimit(int amount)
    {
        // Without a supplied map, a limit is allowed only under Partial completeness with no Limit
        // entries and an amount of zero or less. For example, amount 0 gives true and amount 10
        // gives false.
        if (!this.hasClauses)
        {
            List<Object> list = getClauses(QueryClauseType.Limit);
            if (list == null || list.size() == 0)
            {
                if (this.limitMode == Completeness.Partial)
                {
                    return amount <= 0;
                }
            }
            return false;
        }
        // With a supplied map, Limit must rank below the current level.
        return this.accessFor(QueryClauseType.Limit) == ClauseAccess.Allowed;
    }

    public boolean canOffset()
    {
        // Offset follows the same rule as the mapped Limit case, and there is no separate no-map
        // branch.
        return this.accessFor(QueryClauseType.Offset) == ClauseAccess.Allowed;
    }

    public boolean canOrderBy()
    {
        // Fast path: OrderBy ranking below the current level is enough. Otherwise None
        // completeness refuses.
        if (accessFor(QueryClauseType.OrderBy) == ClauseAccess.Allowed)
        {
            return true;
        }
        else if (this.limitMode == Completeness.None)
        {
            return false;
        }

        // Where must be at least partially allowed, and there must be no OrderBy, Grouping, Having
        // or Join entries.
        if (accessFor(QueryClauseType.Where) == ClauseAccess.Forbidden)
        {
            return false;
        }

        List<Object> list = getClauses(QueryClauseType.OrderBy);
        if (list != null && list.size() > 0)
        {
            return false;
        }

        list = getClauses(QueryClauseType.Grouping);
        if (list != null && list.size() > 0)
        {
            return false;
        }

        list = getClauses(QueryClauseType.Having);
        if (list != null && list.size() > 0)
        {
            return false;
        }

        list = getClauses(QueryClauseType.Join);
        if (list != null && list.size() > 0)
        {
            return false;
        }

        // With a supplied map, the checks above are sufficient.
        if (this.hasClauses)
        {
            return true;
        }

        // Without a map, only a SelectQuery qualifies. It must not be DISTINCT, must have no
        // HAVING and no select items, must have GROUP BY items, and needs either a Limit
        // expression with Limit entries or an Offset expression with Offset entries.
        if (!(this.query instanceof SelectQuery))
        {
            return false;
        }

        SelectQuery spec = (SelectQuery) this.query;
        if (spec.isDistinct())
        {
            return false;
        }

        if (spec.getHavingClause() != null)
        {
            return false;
        }

        CloneableArrayList<AbstractTaggedValue> list2 = spec.getSelectItems();
        if (list2 != null && list2.size() > 0)
        {
            return false;
        }

        CloneableArrayList<ExpressionRef> list3 = spec.getGroupByItems();
        if ((list3 != null) && (list3.size() != 0))
        {
            if (spec.getLimitExpr() != null)
            {
                list = getClauses(QueryClauseType.Limit);
                if (list != null && list.size() > 0)
                {
                    return true;
                }
            }

            if (spec.getOffsetExpr() != null)
            {
                list = getClauses(QueryClauseType.Offset);
                if (list != null && list.size() > 0)
                {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * 是否可进行Where添加
     */
    public boolean canWhere()
    {
        // Both Allowed and AllowedPartially count as yes.
        return accessFor(QueryClauseType.Where) != ClauseAccess.Forbidden;
    }

    /**
     * 获取子句格式信息
     */
    public List<Object> getClauses(QueryClauseType clause)
    {
        // Returns null rather than an empty list for an absent kind, which is why callers test for
        // both null and size.
        return this.clauseMap.containsKey(clause) ? this.clauseMap.get(clause) : null;
    }

    public Completeness getLimitMode()
    {
        return this.limitMode;
    }

    public StatementNode getQuery()
    {
        return query;
    }

    public QueryClauseType getCurrentLevel()
    {
        return this.currentLevel;
    }

    /**
     * 执行查询
     */
    public ResultSet2 execute(CdcReader operation, ParamList args, int deviceCaps, ExecutionContext step,
                              SessionContext session) throws Exception
    {
        // Plan builders are tried in a fixed order (CountSum, MinMax, WindowPartition,
        // CrossApply2) and then the clause-based builders; the first non-null plan runs and its
        // result is returned.
        QueryPlan handler = null;
        try
        {
            // Rewrite options are looked up by the statement's SQL text and shared by every
            // builder below.
            RewriteOptions rewriteOptions =
                    session.getRewriteOptions(operation.getStatement().getSql());
            handler = lookupHandler(new CountSumRewriter(operation, rewriteOptions), step);
            if (handler != null)
            {
                return handler.run(args, deviceCaps);
            }

            handler = lookupHandler(new MinMaxRewriter(operation, rewriteOptions), step);
            if (handler != null)
            {
                return handler.run(args, deviceCaps);
            }

            handler = lookupHandler(new WindowPartitionRewriter(operation, rewriteOptions), step);
            if (handler != null)
            {
                return handler.run(args, deviceCaps);
            }

            handler = lookupHandler(new CrossApplyRewriter2(operation, rewriteOptions), step);
            if (handler != null)
            {
                return handler.run(args, deviceCaps);
            }

            // Without a supplied clause map, only the four builders above are tried, and null is
            // returned when none of them yields a plan.
            if (!hasClauses)
            {
                return null;
            }

            if (operation.getStatement().getNode() instanceof QueryNode)
            {
                // The slicer is tried only for QueryNode statements, and it receives this tracker.
                handler = lookupHandler(new QuerySlicer(operation, rewriteOptions, this), step);
                if (handler != null)
                {
                    return handler.run(args, deviceCaps);
                }
            }

            // The fallback builds a query part from this tracker; if no plan results, execute
            // returns null.
            QueryPart part = QueryPart.createNode(this);
            handler = lookupHandler(new RequestHandlerAdapter(part, operation, rewriteOptions), step);
            if (handler == null)
            {
                return null;
            }
            return handler.run(args, deviceCaps);
        }
        finally
        {
            // Runs on every exit path, including exceptions, with the last plan looked up.
            releaseHandler(handler);
        }
    }

    /**
     * 获取参数项，便于填充
     */
    public Object getParameter(Convertible param)
    {
        // Null when setup stored no properties or when the key is absent.
        return this.parameters != null && this.parameters.containsKey(param) ? this.parameters.get(param) : null;
    }

    /**
     * 获取状态统计缓存
     */
    public TableMetaCache getStatistics()
    {
        // The cache created in the constructor from the session.
        return this.sqlState;
    }

    public ParserOptions getContext()
    {
        return context;
    }

    public SessionContext getSession()
    {
        return session;
    }
}
