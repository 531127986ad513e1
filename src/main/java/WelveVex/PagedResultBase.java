package WelveVex;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

/**
 * The rows of a query that the source returns page by page: what the pages are asked with (the
 * connection, the context and query of the script, its parameters and mode), the next-page
 * tokens still to be asked for, and the counts of the pages read. A subclass decides how the
 * pages are asked for and read.
 *
 * As a cursor (ResultCursor3) the first getTables reads the first page and each later one follows
 * a hasNext; open ends the cursor. As a page provider it takes the next-page tokens (accept).
 */
abstract class PagedResultBase implements ResultCursor3, SchemaChangeSet {
    protected final BaseMetaData metadata;
    protected final CDataConnection connection;
    protected final RecordStore recordStore;
    protected final Hashtable parameters;
    protected final CdcReader executor;
    protected final DataMetadata query;
    protected final Object queryContext;
    /**
     * The flags of the statement (schema only, metadata only...).
     */
    protected final int mode;
    /**
     * Next-page tokens that no request has been started for yet.
     */
    protected LinkedList<String> pendingTokens = new LinkedList<String>();
    /**
     * The failure that ended the last page, when it was read as an empty page.
     */
    protected DatabaseException lastError = null;
    protected MetadataTable currentRow = null;
    /**
     * The MaxRows of the connection; 0 or less for no limit.
     */
    protected long rowLimit;
    protected long totalRows = 0L;
    protected long lastRequestTime = 0L;
    /**
     * Set when the reader of the pages logs each page itself.
     */
    protected boolean progressSuppressed = false;
    /**
     * The schema rows (@isschema) of the last page read.
     */
    private List<MetadataTable> schemaRows = null;

    protected PagedResultBase(BaseMetaData md, CDataConnection context, RecordStore config, Hashtable args, CdcReader executor, DataMetadata parser, Object container, int statementHandle) throws DatabaseException {
        this.metadata = md;
        this.connection = context;
        this.recordStore = config;
        this.parameters = (args == null) ? new Hashtable() : args;
        this.executor = executor;
        this.query = parser;
        this.queryContext = container;
        this.mode = statementHandle;
        this.rowLimit = context.getIntProperty("MaxRows", -1);
    }

    /**
     * The rows of the next page, or null when there is none.
     */
    protected abstract List<MetadataTable> fetchPage() throws Exception;

    /**
     * The next-page token of the page being read, or null.
     */
    public abstract String peekToken() throws Exception;

    public abstract boolean hasMorePages() throws Exception;

    /**
     * Queues a next-page token that the source returned.
     */
    public abstract void addToken(String token);

    /**
     * Reads the rows of a page request; a failure is given as a DatabaseException that keeps its
     * cause.
     */
    protected List<MetadataTable> readRows(RetryingExecutor pager) throws DatabaseException {
        try {
            List<MetadataTable> rows = pager.query();
            return (rows == null) ? new ArrayList<MetadataTable>() : rows;
        } catch (DatabaseException e) {
            throw e;
        } catch (Exception e) {
            throw new DatabaseException("", ErrorCodeException.messageOf(e), e);
        }
    }

    /**
     * A copy of the parameters, for one page request to add its own to.
     */
    protected Hashtable copyParameters(Hashtable source) {
        return (source == null) ? new Hashtable() : (Hashtable) source.clone();
    }

    /**
     * Drops the tokens still queued and the current row.
     */
    public void close() throws Exception {
        this.pendingTokens.clear();
        this.currentRow = null;
    }

    /**
     * Leaves the logging of each page to the reader of the pages.
     */
    public void suppressProgress() {
        this.progressSuppressed = true;
    }

    /**
     * Queues a next-page token, as addToken.
     */
    @Override
    public void accept(String token) {
        addToken(token);
    }

    // ---- the cursor

    @Override
    public void open() throws Exception {
        close();
    }

    @Override
    public boolean hasNext() throws Exception {
        return hasMorePages();
    }

    /**
     * The next-page token of the page being read, or null.
     */
    @Override
    public String getName() throws Exception {
        return peekToken();
    }

    /**
     * The rows of the next page, its schema rows among them, or null when there is none.
     */
    @Override
    public List<MetadataTable> getTables() throws Exception {
        List<MetadataTable> rows = fetchPage();
        this.schemaRows = null;
        if (rows != null) {
            for (MetadataTable row : rows) {
                if (row != null && row.getRaw("@isschema") != null) {
                    if (this.schemaRows == null)
                        this.schemaRows = new ArrayList<MetadataTable>();
                    this.schemaRows.add(row);
                }
            }
        }
        return rows;
    }

    /**
     * The schema rows of the last page read, or null when it had none.
     */
    @Override
    public List<MetadataTable> getViews() throws Exception {
        return this.schemaRows;
    }

    /**
     * The columns the connection reports for the table the query names; none for a query that
     * names no table, or a table the connection does not know.
     */
    @Override
    public ColumnInfoList getMetaData() throws Exception {
        ParsedStatement statement = this.query == null ? null : this.query.getPayload();
        TableReference target = statement == null ? null : statement.getTarget();
        if (target == null)
            return new QueryStats();
        return new QueryStats(this.connection.getColumnInfos(target.getCatalog(), target.getSchema(), target.getName()));
    }

    @Override
    public Exception getError() {
        return this.lastError;
    }
}
