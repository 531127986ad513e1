package WelveVex;

/**
 * The node of the Join level: a select rewriter that also builds join chains for the rewriters
 * that rechain tables.
 */
class JoinBuilder extends SelectRewriter {
    public JoinBuilder(ClauseTracker tracker) {
        super(tracker);
    }

    /**
     * A copy of the table that leads into the given join, or a copy with no join when it is null;
     * the table's own join is replaced, everything else is kept.
     */
    public static TableReference buildJoin(TableReference table, JoinSpec join) {
        return new TableReference(table.getCatalog(), table.getSchema(), table.getTable(), table.getAlias(), join,
                table.getParent(), table.getNested(), table.getSource(), table.getTypeInfo(), table.getSettings());
    }
}
