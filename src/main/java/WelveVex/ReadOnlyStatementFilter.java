/*
 * Detects whether a statement writes while the rewriting visitor walks it. One flag is set when a
 * top-level table reference names a write command or statement, another when a call names a write
 * function. The flags are never cleared, so isReadOnly reflects everything this instance has
 * visited.
 */
package WelveVex;

class ReadOnlyStatementFilter extends RewritingVisitor {
    private boolean hasCommandWrite = false;
    private boolean hasStatementWrite = false;

    public boolean isReadOnly() {
        return !hasCommandWrite && !hasStatementWrite;
    }

    @Override
    protected TableReference rewriteSelect(TableReference tableRef) throws Exception {
        // Only plain references with no nested or parent part are checked.
        if (tableRef != null && !tableRef.hasNested() && !tableRef.hasParent()) {
            String table = tableRef.getTable();
            if (ColumnCollector3.isWriteCommand(table) || ColumnCollector3.isWriteStatement(table)) {
                hasCommandWrite = true;
                // Once a write is found, the reference is returned unchanged without visiting its
                // contents.
                return tableRef;
            }
        }
        return super.rewriteSelect(tableRef);
    }

    @Override
    protected NamedNode rewriteCall(NamedNode item) throws Exception {
        if (item instanceof FunctionExpression && ColumnCollector3.isWriteFunction(((FunctionExpression) item).getName())) {
            hasStatementWrite = true;
            return item;
        }
        return super.rewriteCall(item);
    }
}
