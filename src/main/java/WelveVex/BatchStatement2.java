/*
 * Wraps a batch-capable handler found on the connection's parent chain and forwards each statement
 * and parameter list to it, adding validation, logging and auto-commit handling around the batch.
 * Each distinct SQL text is validated once through BatchUpdateHelper until finish clears the
 * record. With a log present and a log level of at least 2, each forwarded statement is recorded
 * by query type with its position in the handler, and getIndexes2 logs summaries per type and
 * table after running the batch. getIndexes2 may switch auto-commit off, commit on success, roll
 * back on failure and switch it back on. If no handler is found, statements are dropped and the
 * delegating queries return 0, null or an empty array.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

public class BatchStatement2 implements RowHandler3 {

    private static ParamList emptyParams = new ParamList();
    private CDataConnection connection;
    private RowHandler3 delegate;
    /**
     * SQL texts already validated in the current batch; only the keys matter, and the stored value
     * is just a marker.
     */
    private Hashtable<String, String> loggedQueries;
    /**
     * Starts at 1 and grows by one after every getIndexes2 call, whether it succeeds or fails.
     */
    int batchNumber;
    /**
     * Whether getIndexes2 may turn auto-commit off around execution; read once in the constructor.
     */
    private boolean autoCommitDisabled;
    private ErrorSink profiler;
    private int logLevel;
    /**
     * Maps each query type to the handler positions and tables recorded for it; cleared at the end
     * of each batch and by finish.
     */
    private HashMap<QueryType, ArrayList<IndexedValue>> batchInfo;

    public BatchStatement2(CDataConnection connection) {
        batchInfo = new HashMap<QueryType, ArrayList<IndexedValue>>();
        this.batchNumber = 1;
        this.connection = connection;
        this.loggedQueries = new Hashtable<String, String>();
        // Any failure while searching leaves delegate null, which turns the forwarding methods
        // into no-ops.
        try {
            this.delegate = findDelegate(connection);
        } catch (Exception exception) {
        }
        // A connection property of the same name takes priority; otherwise the connector option is
        // used, defaulting to true.
        this.autoCommitDisabled = this.connection.getBooleanProperty("DisableAutoCommitInBatch", this.connection.getBooleanOption(ConnectorProperty.DisableAutoCommitInBatch, true));
        this.logLevel = this.connection.getLogLevel();
        this.profiler = this.connection.getLog();
        // Without a log or below level 2 the map created earlier is kept and stays empty, since
        // entries are recorded only at level 2 or higher.
        if (this.profiler == null || this.logLevel < 2) {
            return;
        }
        this.batchInfo = new HashMap<QueryType, ArrayList<IndexedValue>>();
    }

    /**
     * Must be called right after the delegate accepts the statement, because the entry's index is
     * taken as delegate.count() - 1, the position of the newest item. The table is the parent of
     * the statement's node, or null when there is no node.
     */
    private void recordBatchEntry(ParsedStatement parsedStatement) {
        int lastIndex = this.delegate.count() - 1;
        QueryType commandType = parsedStatement.getType();
        TableReference table = parsedStatement.getNode() == null ? null : parsedStatement.getNode().getParent();
        if (!this.batchInfo.containsKey(commandType)) {
            this.batchInfo.put(commandType, new ArrayList<IndexedValue>());
        }
        this.batchInfo.get(commandType).add(new IndexedValue(lastIndex, table));
    }

    @Override
    public void visit(ParsedStatement parsedStatement) throws Exception {
        // Validation runs before the delegate sees the statement, so a statement that fails
        // validation is never added to the batch.
        if (this.delegate != null) {
            this.registerQuery(parsedStatement);
            if (this.profiler != null && this.logLevel >= 4) {
                StringBuilder message = new StringBuilder();
                message.append("Executing general addbatch operation.");
                message.append(" Query:");
                message.append(parsedStatement.getNode().toString());
                message.append(".");
                this.connection.logMessage(message.toString(), 4);
            }
            this.delegate.visit(parsedStatement);
            if (this.profiler != null && this.logLevel >= 2) {
                this.recordBatchEntry(parsedStatement);
            }
        }
    }

    @Override
    public void visitWith(ParsedStatement parsedStatement, ParamList params) throws Exception {
        if (this.delegate != null) {
            this.registerQuery(parsedStatement);
            if (this.profiler != null && this.logLevel >= 4) {
                StringBuilder message = new StringBuilder();
                message.append("Executing general addbatch operation.");
                message.append(" Query:");
                message.append(parsedStatement.getNode().toString());
                message.append(".");
                this.connection.logMessage(message.toString(), 4);
            }
            this.delegate.visitWith(parsedStatement, params);
            if (this.profiler != null) {
                if (this.logLevel >= 4) {
                    StringBuilder message = new StringBuilder();
                    message.append("Inserted data. Parameters:");
                    // Parameters are logged comma separated in order; null prints as [null] and a
                    // value equal to RsbConnectionBase.syncLock prints as EXPLICIT_NULL.
                    for (int i = 0; i < params.size(); ++i) {
                        if (i != 0) {
                            message.append(",");
                        }
                        Object currentArgValue = params.get(i).getValue();
                        if (currentArgValue == null) {
                            message.append("[null]");
                            continue;
                        }
                        if (RsbConnectionBase.syncLock.equals(currentArgValue)) {
                            message.append("EXPLICIT_NULL");
                            continue;
                        }
                        message.append(currentArgValue);
                    }
                    message.append(".");
                    this.connection.logMessage(message.toString(), 4);
                }
                if (this.logLevel >= 2) {
                    this.recordBatchEntry(parsedStatement);
                }
            }
        }
    }

    /**
     * Clears the validated-SQL record so the next batch validates again, lets the delegate finish,
     * and drops any recorded summary entries.
     */
    @Override
    public void finish() throws Exception {
        this.loggedQueries.clear();
        if (this.delegate != null) {
            this.delegate.finish();
        }
        if (this.batchInfo != null) {
            this.batchInfo.clear();
        }
    }

    @Override
    public int[] getIndexes2() throws Exception {
        // Becomes true only if auto-commit was actually switched off here; it then decides both
        // the commit and the restore.
        boolean disableAutoCommitInBatch = false;
        try {
            if (this.autoCommitDisabled && this.isAutoCommitEnabled()) {
                disableAutoCommitInBatch = this.setAutoCommitDuringBatch(false);
            }
        } catch (Exception ex) {
            this.connection.logEvent(ex.getMessage(), 2, "SQL ", "Bulk  ");
        }
        try {
            // Without a delegate the result is an empty array and nothing is committed.
            int[] valCol = new int[]{};
            if (this.delegate != null) {
                valCol = this.delegate.getIndexes2();
                // Commits only when this call turned auto-commit off; when auto-commit stayed on,
                // no explicit commit is issued.
                if (disableAutoCommitInBatch) {
                    this.connection.commit();
                }
            }
            // Summaries are logged here, before the finally block clears batchInfo.
            if (this.profiler != null && this.logLevel >= 2) {
                this.logBatchSummaries();
            }
            return valCol;
        } catch (Exception ex) {
            // Any failure, including a failed commit, rolls back and is rethrown wrapped as a
            // DatabaseException.
            this.connection.rollback();
            throw new DatabaseException("Batch", ErrorCodeException.messageOf(ex), ex);
        } finally {
            // Runs on success and failure alike, so recorded entries never carry over into the
            // next batch.
            if (this.batchInfo != null) {
                this.batchInfo.clear();
            }
            this.batchNumber = this.batchNumber + 1;
            // Auto-commit is turned back on only when this call turned it off; an exception thrown
            // here propagates out of the finally block.
            if (disableAutoCommitInBatch) {
                this.setAutoCommitDuringBatch(true);
            }
        }
    }

    /**
     * For each query type, groups the recorded entries by quoted table name and logs one message
     * per distinct table, in order of first appearance. The operation count, the sum of
     * columnWidth values passed as affected rows, and the count of entries whose errorAt is
     * non-null all start at zero for each query type.
     */
    private void logBatchSummaries() {
        Enumeration commandTypes = StringUtil2.keysEnumeration(this.batchInfo);
        while (commandTypes.hasMoreElements()) {
            QueryType currentType = (QueryType)commandTypes.nextElement();
            ArrayList batchEntries = this.batchInfo.get(currentType);
            boolean[] processed = new boolean[batchEntries.size()];
            int totalRows = 0;
            int totalColumns = 0;
            int errorCount = 0;
            String typeName = currentType.toString();
            for (int i = 0; i < batchEntries.size(); ++i) {
                // Entries already counted under an earlier table key are skipped when a new group
                // starts.
                if (processed[i]) continue;
                IndexedValue firstMember = (IndexedValue)batchEntries.get(i);
                // Entries without a table are grouped together under the key UNKNOWN TABLE.
                String tableKey = firstMember.table == null ? "UNKNOWN TABLE" : firstMember.table.getQuoted();
                // The scan starts at i, so the first member of the group counts itself.
                for (int j = i; j < batchEntries.size(); ++j) {
                    if (processed[j]) continue;
                    IndexedValue currentEntry = (IndexedValue)batchEntries.get(j);
                    String currentTableKey = currentEntry.table == null ? "UNKNOWN TABLE" : currentEntry.table.getQuoted();
                    if (!currentTableKey.equals(tableKey)) continue;
                    processed[j] = true;
                    ++totalRows;
                    totalColumns += this.columnWidth(currentEntry.index);
                    if (this.errorAt(currentEntry.index) == null) continue;
                    ++errorCount;
                }
                String logMessage = LogMessages.format("Executed batch {0} on [{1}]. Operations: {2}. Affected rows: {3}. Failures: {4}.", typeName, tableKey, totalRows, totalColumns, errorCount);
                this.connection.logEvent(logMessage, 2, "SQL ", "Bulk  ");
            }
        }
    }

    /**
     * This method and the next two pass positions straight to the delegate; with no delegate they
     * report 0 or null.
     */
    @Override
    public int columnWidth(int n) {
        if (this.delegate != null) {
            return this.delegate.columnWidth(n);
        }
        return 0;
    }

    @Override
    public Exception errorAt(int n) {
        if (this.delegate != null) {
            return this.delegate.errorAt(n);
        }
        return null;
    }

    @Override
    public int count() {
        if (this.delegate != null) {
            return this.delegate.count();
        }
        return 0;
    }

    /**
     * Walks from the connection's facade through getParent3 and returns the first object in the
     * chain that implements RowHandler3, or null when the chain ends without one.
     */
    private static RowHandler3 findDelegate(CDataConnection connection) throws Exception {
        ConnectionFacade currentConnection = connection.getConnection();
        while (currentConnection != null) {
            if (currentConnection instanceof RowHandler3) {
                return (RowHandler3)currentConnection;
            }
            currentConnection = currentConnection.getParent3();
        }
        return null;
    }

    private boolean isAutoCommitEnabled() throws Exception {
        return this.connection.isAutoCommit();
    }

    /**
     * Always returns true, so the caller's flag records that setAutoCommit completed without
     * throwing.
     */
    private boolean setAutoCommitDuringBatch(boolean bl) throws Exception {
        this.connection.setAutoCommit(bl);
        return true;
    }

    /**
     * Validates each distinct SQL text once until finish clears the record; a null statement, or
     * one whose SQL is null, passes through unvalidated.
     */
    private void registerQuery(ParsedStatement parsedStatement) throws Exception {
        if (parsedStatement == null || parsedStatement.getSql() == null) {
            return;
        }
        String sql = parsedStatement.getSql();
        if (this.loggedQueries.containsKey(sql)) {
            return;
        }
        // The text is recorded only after validation succeeds, so a statement that failed is
        // validated again if it is retried.
        BatchUpdateHelper.validateBatchKeys(parsedStatement, this.connection);
        this.loggedQueries.put(sql, "true");
    }
}
