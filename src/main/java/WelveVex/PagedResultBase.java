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
 */
abstract class PagedResultBase {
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
}
