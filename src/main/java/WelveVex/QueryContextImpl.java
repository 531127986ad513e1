/*
 * Carries what evaluating one query needs: the reader, parameters, clause tracker, option flags
 * and settings read once from the session context at construction. The processor chain and last
 * item come from the reader only when it is an ExtendedConnection, and stay null otherwise.
 * getEffectiveOptions drops the option flags for queries whose shape rules them out. getParameter
 * resolves parameter names loosely.
 */
package WelveVex;

import java.util.HashSet;

public class QueryContextImpl implements EvalContext {

    public static final String CASE_SENSITIVE_OPTION = "QueryEngineCaseSensitive";

    private CdcReader connection;
    private ParamList parameters;
    private ClauseTracker queryContext;
    private int options;

    // set of tables seen during this query
    private HashSet<TableReference> seenItems;
    private ProcessorChain resultSet;
    private TableReference lastItem;

    private boolean useRsbTime;

    private EntryComparator functionHandler;
    private SortKeyComparator procedureHandler;

    private SessionContext config;

    private boolean caseSensitive = false;

    public static void logMessage(int level, String message, Logger3 logger) {
        logger.write(level, "EM", message, "SQL ", "Messag");
    }

    public static void logError(String message, Logger3 logger) {
        logMessage(6, message, logger);
    }

    /**
     * connection.getSessionContext() must return a SessionContext, since it is cast and then read
     * for UseRSBTime and the case-sensitivity property.
     */
    public QueryContextImpl(CdcReader connection, ParamList parameters, int options, ClauseTracker queryContext) {

        this.connection = connection;
        this.queryContext = queryContext;
        this.parameters = parameters;
        this.options = options;

        if (connection instanceof ExtendedConnection) {
            this.resultSet = ((ExtendedConnection) connection).getProcessorChain();
            this.lastItem = ((ExtendedConnection) connection).getLastItem();
        }

        this.functionHandler = new RowEntry.PositionComparator(this);
        this.procedureHandler = new Condition.ConstraintComparator(this);
        this.config = (SessionContext) connection.getSessionContext();
        this.useRsbTime = config.getBooleanOption(ConnectorProperty.UseRSBTime, false);

        // Read through getBooleanProperty by name, unlike UseRSBTime, which uses getBooleanOption;
        // both default to false, so isCaseInsensitive is true unless the property is set.
        this.caseSensitive = config.getBooleanProperty(CASE_SENSITIVE_OPTION, false);
    }

    @Override
    public SessionContext getConfig() {
        return config;
    }

    @Override
    public ValueConverter2 getFormatter(boolean reader) {
        return reader ? config.getReader() : config.getWriter();
    }

    @Override
    public boolean isUseRsbTime() {
        return this.useRsbTime;
    }

    @Override
    public EntryComparator getEntryComparator() {
        return this.functionHandler;
    }

    @Override
    public SortKeyComparator getSortKeyComparator() {
        return this.procedureHandler;
    }

    @Override
    public boolean isCaseInsensitive() {
        return !caseSensitive;
    }

    @Override
    public ClauseTracker getQueryContext() {
        return this.queryContext;
    }

    @Override
    public ParamList getParameters() {
        return this.parameters;
    }

    /**
     * Zero and options carrying the reserved flag pass through unchanged; without the select flag
     * the options are also returned as given, and with it the session's current query decides.
     */
    @Override
    public int getEffectiveOptions() {

        if (options == 0 || FlagUtils.hasReservedFlag(options)) {
            return options;
        }

        if (FlagUtils.hasSelectFlag(options)) {
            Query table = connection.getConnectionInfo().getSession().asSelect();
            // any of these query features turns the options off
            boolean detected = table.getWhereClause() != null
                    || table.isDistinct() || table.hasJoins()
                    || table.getSelectItems().size() > 0 || table.getGroupByItems().size() > 0;
            if (detected) {
                return 0;
            }

            // Reached only when the query has no WHERE, DISTINCT, joins, select items or GROUP BY
            // items; an aggregate function among the select expressions still yields 0.
            for (NamedNode expression : table.getSelectExpressions()) {
                if (expression instanceof FunctionExpression && ColumnResolver.isAggregateFunction(expression.getName())) {
                    return 0;
                }
            }
        }

        return options;
    }

    @Override
    public ProcessorChain getProcessorChain() {
        return resultSet;
    }

    @Override
    public TableReference getLastItem() {
        return lastItem;
    }

    @Override
    public TableMetaCache getTableMetaCache() {
        return queryContext.getStatistics();
    }

    @Override
    public ParserOptions getParserOptions() {
        return this.queryContext.getContext();
    }

    @Override
    public HashSet<TableReference> getSeenItems() {
        // Null until setSeenItems is called; the constructor creates no set.
        return this.seenItems;
    }

    @Override
    public void setSeenItems(HashSet<TableReference> seenItems) {
        this.seenItems = seenItems;
    }

    @Override
    public CdcReader getConnection() {
        return this.connection;
    }

    /**
     * With parameters present, markers are stripped from both names, the comparison ignores case,
     * and the first match is returned or an exception thrown. With no or empty parameters, only
     * the reserved flag avoids an exception.
     */
    @Override
    public ColumnValue getParameter(String name) throws Exception {
        ParamList params = this.getParameters();
        if (params != null && !params.isEmpty()) {
            // Precedence makes this '@' or ('?' and longer than one): '@x' and '?x' become 'x', a
            // lone '?' stays, and a lone '@' becomes empty.
            if (name.charAt(0) == '@' || name.charAt(0) == '?' && name.length() > 1) {
                name = name.substring(1);
            }

            for (ColumnValue param : params) {
                String paramName = param.getName();
                if (paramName.charAt(0) == '@' || paramName.charAt(0) == '?' && paramName.length() > 1) {
                    paramName = paramName.substring(1);
                }

                if (TextUtil.equalsIgnoreCase(name, paramName)) {
                    return param;
                }
            }

            throw new Exception("Parameter '" + name + "' not found");
        }

        if (FlagUtils.hasReservedFlag(this.options)) {
            // The name is used as given, since stripping happens only when parameters exist.
            return new ColumnValue(name, 12, "0");
        }

        throw new Exception("Parameters not assigned");
    }

}
