/*
 * Rewrites function calls in a parsed query tree as a RewritingVisitor. A ROW_NUMBER in the column
 * list is replaced by a _ROW_NUMBER_ call when its result bundle has no columns and no metadata.
 * DATABASE, SCHEMA and MYSQL_SYSTEM_VARIABLE get the connection's database name as an extra string
 * argument. Any other call goes to the first matching rule in a fixed list. Nested function
 * arguments are rewritten first through rewriteValue.
 */
package WelveVex;

import java.util.ArrayList;

final class DatabaseFunctionRewriter extends RewritingVisitor {
    private final String database;

    /**
     * Tried in insertion order, and only the first rule whose matches() accepts a node applies, so
     * moving a rule earlier lets it win over a later one that would also match.
     */
    private final ArrayList<RowFilter> rules = new ArrayList<>();

    public DatabaseFunctionRewriter(String database) {
        this.database = database;
        this.rules.add(new ConstantFunctionRewriter("JSON_MAX", new JsonMaxFunction()));
        this.rules.add(new PositionFunctionRewriter());
        this.rules.add(new NowFunctionRewriter());
        this.rules.add(new UtcTimestampRewriter());
        this.rules.add(new UtcDateRewriter());
        this.rules.add(new UtcTimeRewriter());
        this.rules.add(new IsNullRewriter());
        this.rules.add(new DateAddRewriter());
        this.rules.add(new CurDateFunction());
        this.rules.add(new DateFormatRewriter());
        this.rules.add(new CurrentTimeFunctionMapper());
        this.rules.add(new IfNullFunction());
        this.rules.add(new NullIfFunction());
        this.rules.add(new LengthFunctionTranslator());
        this.rules.add(new ExtractFunction());
        this.rules.add(new AggregateAliasRewriter());
        this.rules.add(new TimestampTypeRewriter());
        this.rules.add(new MicrosecondExtractRewriter());
        this.rules.add(new DateRoundRewriter());
        this.rules.add(new CastRewriter());
    }

    @Override
    protected NamedNode rewriteCall(NamedNode node) throws Exception {
        if (node instanceof FunctionExpression && clauseType == QueryClause.COLUMNS && StringUtils2
                .equalsIgnoreCase("ROW_NUMBER", node.getName())) {
            FunctionExpression function = (FunctionExpression)node;
            if (function.getResultMeta() == null)
                return node;
            ResultBundle resultMeta = function.getResultMeta();
            // Only a ROW_NUMBER whose bundle has neither columns nor metadata is replaced; one
            // with either falls through to the rules below.
            if ((resultMeta
                    .getColumns() == null || resultMeta.getColumns().size() == 0) && resultMeta
                    .getMetadata() == null) {
                // The bundle's rows are appended to the enclosing SELECT's GROUP BY items before
                // the call is replaced.
                if (resultMeta.getRows() != null && this.currentNode instanceof SelectQuery) {
                    CloneableArrayList<ExpressionRef> list = ((SelectQuery)this.currentNode).getGroupByItems();
                    list.addAll(resultMeta
                            .getRows());
                    ((SelectQuery)this.currentNode).setGroupByItems(list);
                }
                // The replacement has no arguments and keeps the caller's alias, or uses
                // ROW_NUMBER as the alias when none is set; returning here skips both the rules
                // and super.rewriteCall.
                if (function.hasAlias())
                    return new FunctionExpression("_ROW_NUMBER_", function.getAlias(), new CloneableArrayList<AbstractTaggedValue>(), null);
                return new FunctionExpression("_ROW_NUMBER_", "ROW_NUMBER", new CloneableArrayList<AbstractTaggedValue>(), null);
            }
        }
        if (node instanceof FunctionExpression && (clauseType == QueryClause.CRITERIA || clauseType == QueryClause.COLUMNS)) {
            FunctionExpression function = (FunctionExpression)node;
            if (StringUtils2.equalsIgnoreCase("DATABASE", function.getName()) || StringUtils2
                    .equalsIgnoreCase("SCHEMA", function.getName()) || StringUtils2
                    .equalsIgnoreCase("MYSQL_SYSTEM_VARIABLE", function.getName())) {
                // The extra argument goes on a clone, appended after any existing arguments, so
                // the original node's argument list is left as it was.
                FunctionExpression clone = (FunctionExpression)function.clone();
                clone.getArgs().add(new ValueExpression(ValueType.STRING, this.database));
                return clone;
            }
        }
        for (RowFilter conversion : this.rules) {
            if (conversion.matches(node)) {
                node = (NamedNode) conversion.apply(node);
                break;
            }
        }
        // The rule's result, or the untouched node when no rule matched, still goes through the
        // base visitor.
        return super.rewriteCall(node);
    }

    @Override
    protected AbstractTaggedValue rewriteValue(AbstractTaggedValue value) throws Exception {
        // Each argument is rewritten and written back in place, innermost first, before the
        // function itself reaches the base handling.
        if (value instanceof FunctionExpression) {
            FunctionExpression function = (FunctionExpression)value;
            for (int i = 0; i < function.getArgs().size(); i++) {
                AbstractTaggedValue modifiedVal = rewriteValue(function.getArgs().get(i));
                function.getArgs().set(i, modifiedVal);
            }
        }
        return super.rewriteValue(value);
    }
}
