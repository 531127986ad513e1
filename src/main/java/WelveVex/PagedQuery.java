/*
 * Reads a paged result with several page requests in flight at once: each slot, one per allowed
 * thread, holds one request and its rows and moves from idle (0) to active (1) to done (2).
 * Next-page tokens, from a response's "rows@next" value or the state store's token list, queue in
 * pendingTokens; the daemon Prefetcher moves each to pageTokens and starts its request in the next
 * slot, round robin. The consumer walks the slots in the same order: hasMorePages waits until the
 * slot is active, and fetchPage reads its rows, marks it done and frees the semaphore permit that
 * bounds requests in flight.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

class PagedQuery extends PagedResultBase {
    /**
     * Guards pendingTokens and pageTokens, and is the monitor the Prefetcher waits on for new
     * tokens.
     */
    protected Object lock = new Object();
    protected int maxThreads;
    /**
     * Tokens whose request has left the queue but whose rows have not yet been read; fetchPage's
     * finally removes each.
     */
    protected LinkedList<String> pageTokens;
    private PageSlot[] slots;
    private boolean closing;
    private boolean closed = false;
    private AtomicInteger nextSlotIndex;
    /**
     * Incremented before use, so the first prefetched page goes to slot 1, the same slot the first
     * hasMorePages call moves to.
     */
    private AtomicInteger nextRetryIndex;
    /**
     * Fair, with one permit per slot; a permit is taken when a slot's request starts and returned
     * once its rows are read.
     */
    private Semaphore semaphore = null;
    private String lastToken = null;
    private int timeoutSeconds;
    private Thread prefetcher = null;
    /**
     * Set when the Prefetcher stops on an exception; volatile so the consumer thread in
     * hasMorePages sees it.
     */
    private volatile Exception prefetchError = null;
    public static final int STATE_IDLE = 0;
    public static final int STATE_ACTIVE = 1;
    public static final int STATE_DONE = 2;

    @Override
    protected List<MetadataTable> fetchPage() throws Exception {
        // Reads the slot at the current position without advancing it; before any hasMorePages
        // call that is slot 0, whose idle state makes this method start the query with the
        // original parameters.
        int index = this.nextSlotIndex.get() % this.slots.length;
        PageSlot slot = this.slots[index];
        synchronized (slot) {
            DatabaseException rssE;
            List<MetadataTable> fetchedRows;
            // An idle slot has no request yet, so it is started here, taking a permit that the
            // finally below returns.
            if (slot.state == 0) {
                this.semaphore.acquire(1);
                slot.nextToken = null;
                slot.startTime = System.currentTimeMillis();
                PageIteratorProvider cur = this.executor.execute(this.recordStore, this.queryContext, this.query, this.parameters, slot);
                slot.pager = new RetryingExecutor(this.connection, cur);
                slot.pager.resetDelegate();
                slot.cursor = cur;
                slot.state = 1;
            } else if (slot.state == 2) {
                long endTime = this.timeoutSeconds * 1000 + System.currentTimeMillis();
                while (slot.state == 2 && System.currentTimeMillis() > endTime) {
                    Util.waitFor(slot, 20);
                }
                // A slot still done has no new request in flight, so null reports that no page is
                // available.
                if (slot.state == 2) {
                    return null;
                }
            }
            try {
                // Tokens drained by loadTokenList are queued before the finally removes this
                // slot's token, so hasMorePages cannot see both token lists empty between these
                // steps.
                slot.rows = this.readRows(slot.pager);
                fetchedRows = slot.rows;
                this.loadTokenList();
            }
            catch (DatabaseException e) {
                rssE = e;
                // A failure caused by a StatusError becomes an empty page, with the error kept in
                // lastError, unless the connection sets ThrowsKeyNotFound; any other failure is
                // rethrown after the finally runs.
                if (!StringUtils2.isCausedBy(rssE, StatusError.class) || this.connection.getBooleanProperty("ThrowsKeyNotFound", false)) {
                    throw rssE;
                }
                slot.state = 2;
                this.lastError = rssE;
                fetchedRows = new ArrayList<MetadataTable>();
            }
            finally {
                // Runs on success and failure alike: the slot is marked done and its permit
                // returned, so a failed page does not keep a request slot.
                if (!StringUtils2.isNullOrEmpty(slot.currentToken)) {
                    this.removeToken(slot.currentToken);
                }
                slot.state = 2;
                this.semaphore.release(1);
            }
            // recordPage still sees this page's rows; clearing them afterwards drops the slot's
            // reference while the list goes to the caller.
            this.recordPage(slot);
            slot.rows = null;
            return fetchedRows;
        }
    }

    /**
     * How long, in seconds, a page in flight is waited for; 0 or less keeps the connection's
     * timeout.
     */
    public void setTimeout(int seconds) {
        if (seconds > 0) {
            this.timeoutSeconds = seconds;
        }
    }

    @Override
    public String peekToken() throws Exception {
        // Returns without waiting, so the value is null until this slot's response has supplied a
        // "rows@next" token.
        int index = this.nextSlotIndex.get() % this.slots.length;
        return this.slots[index].nextToken;
    }

    @Override
    public boolean hasMorePages() throws Exception {
        synchronized (this.lock) {
            if (this.pendingTokens.isEmpty() && this.pageTokens.isEmpty()) {
                return false;
            }
        }
        // Advances first; with 3 slots the positions 1, 2, 3, 4 map to slots 1, 2, 0, 1, the order
        // in which the Prefetcher fills them.
        int index = this.nextSlotIndex.incrementAndGet() % this.slots.length;
        PageSlot slot = this.slots[index];
        // Waits in 20 ms steps until the Prefetcher has started this slot's request.
        while (slot.state != 1) {
            // A stopped prefetcher will never start this slot, so its error is passed on.
            if (this.prefetchError != null) {
                throw this.prefetchError;
            }
            synchronized (slot) {
                Util.waitFor(slot, 20);
            }
        }
        this.currentRow = null;
        return true;
    }

    @Override
    public void close() throws Exception {
        // A second close returns at once; the finally below sets closed even when cleanup throws.
        if (this.closed) {
            return;
        }
        // Set before taking the lock so the Prefetcher, addToken and updatePageToken stop at once.
        this.closing = true;
        Object object = this.lock;
        synchronized (object) {
            try {
                int i = 0;
                while (i < this.slots.length) {
                    if (this.slots[i].state == 1) {
                        try {
                            // A cancel failure is ignored so the remaining slots are still
                            // cancelled and the close script still runs.
                            this.slots[i].cursor.cancel();
                        }
                        catch (Exception ignored) {
                        }
                    }
                    ++i;
                }
                String innerHash = this.query.getId();
                PageIteratorProvider.discardIterator(this.connection, innerHash);
                this.releaseIterators();
                super.close();
            }
            finally {
                this.closed = true;
            }
        }
    }

    @Override
    public void addToken(String token) {
        // Tokens are dropped once closing, when empty, or when equal to the last token queued;
        // only an immediate repeat is dropped, so "a", "a", "b", "a" queues "a", "b", "a".
        if (this.closing) {
            return;
        }
        if (StringUtils2.isNullOrEmpty(token)) {
            return;
        }
        if (!StringUtils2.isNullOrEmpty(this.lastToken) && this.lastToken.equals(token)) {
            return;
        }
        this.enqueueToken(token);
        this.lastToken = token;
    }

    /**
     * Passes the close script the tokens of active slots under "pagetoken" and the connection's
     * iterator ids under "iteratorid", leaving out a key with nothing for it; nothing runs when
     * the resolver has no sys_resultset_close.rsd object.
     */
    private void releaseIterators() throws DatabaseException {
        List<String> tokens = null;
        int i = 0;
        while (i < this.slots.length) {
            if (this.slots[i].state == 1) {
                if (tokens == null) {
                    tokens = new ArrayList<String>();
                }
                tokens.add(this.slots[i].currentToken);
            }
            ++i;
        }
        Hashtable config = new Hashtable();
        if (tokens != null) {
            config.put("pagetoken", tokens);
        }
        ArrayList ids = PageIteratorProvider.listConnectionEntries(this.connection);
        if (ids != null) {
            config.put("iteratorid", ids);
        }
        CommandRequest request = new CommandRequest(null, this.query, null, 0, "sys_resultset_close.rsd", -1, CallType.CALL_OPERATION, config);
        SchemaResolver r = this.executor.getSchemaResolver();
        DnsSettings objProps = r.findObject((String)request.getScriptName());
        if (objProps != null) {
            RecordStore c = r.execute(request, null);
            c.putObject("statestore", this.recordStore.getObject("statestore"));
            r.runObject(c, objProps);
        }
    }

    protected void enqueueToken(String token) {
        Object object = this.lock;
        synchronized (object) {
            this.pendingTokens.add(token);
            // Wakes the Prefetcher, which otherwise rechecks only every 200 ms.
            Util.notifyWaiters(this.lock);
        }
    }

    protected void addTokens(String[] tokens) {
        Object object = this.lock;
        synchronized (object) {
            for (int i = 0; i < tokens.length; ++i) {
                this.pendingTokens.add(tokens[i]);
            }
            Util.notifyWaiters(this.lock);
        }
    }

    /**
     * Moves every token buffered in the state store's "tokenlist" handler into the queue; does
     * nothing without a state store or that handler.
     */
    protected void loadTokenList() throws DatabaseException {
        if (this.recordStore.getObject("statestore") != null) {
            TokenListBuffer list = (TokenListBuffer)((ConnectionStateStore)this.recordStore.getObject("statestore")).getHandler("tokenlist");
            if (list != null) {
                String[] tokens = list.drain();
                this.addTokens(tokens);
            }
        }
    }

    protected void updatePageToken(PageSlot slot, Appender config) throws DatabaseException {
        if (FlagUtils.isSchemaOnly(this.mode) || FlagUtils.isMetadataOnly(this.mode)) {
            return;
        }
        // Called for each response through PageSlot.handle; a token equal to the last one queued,
        // or to this slot's current next token, is ignored so one page is not requested twice.
        String token = config.getString("rows@next", false);
        if (StringUtils2.isNullOrEmpty(token)) {
            return;
        }
        if (this.closing) {
            return;
        }
        if (!StringUtils2.isNullOrEmpty(this.lastToken) && this.lastToken.equals(token)) {
            return;
        }
        if (slot.nextToken != null && slot.nextToken.equals(token)) {
            return;
        }
        slot.nextToken = token;
        this.lastToken = token;
        this.enqueueToken(token);
    }

    private void removeToken(String token) {
        Object object = this.lock;
        synchronized (object) {
            this.pageTokens.remove(token);
        }
    }

    private String pollToken() {
        String token = null;
        Object object = this.lock;
        synchronized (object) {
            if (this.pendingTokens.size() > 0) {
                // The move is done under the lock, so hasMorePages cannot see the token in neither
                // list.
                token = this.pendingTokens.removeFirst();
                this.pageTokens.add(token);
            }
        }
        return token;
    }

    private void fetchNextPage(String token) throws DatabaseException {
        if (StringUtils2.isNullOrEmpty(token)) {
            return;
        }
        try {
            PageSlot[] arrpageSlot = this.slots;
            // Locking the slot array keeps prefetch starts one at a time and in index order.
            synchronized (arrpageSlot) {
                int index = this.nextRetryIndex.incrementAndGet();
                PageSlot slot = this.slots[index % this.slots.length];
                // The permit is taken before waiting, and the slot is reused only after fetchPage
                // has read its previous page and set it done.
                this.semaphore.acquire(1);
                while (slot.state == 1) {
                    synchronized (slot) {
                        Util.waitFor(slot, 20);
                    }
                }
                synchronized (slot) {
                    PageIteratorProvider cur;
                    this.lastRequestTime = System.currentTimeMillis();
                    Hashtable config = this.copyParameters(this.parameters);
                    config.put("rows@next", token);
                    slot.nextToken = null;
                    // currentToken is what fetchPage removes from pageTokens and what
                    // releaseIterators reports for an active slot.
                    slot.currentToken = token;
                    slot.startTime = System.currentTimeMillis();
                    slot.pager = new RetryingExecutor(this.connection, cur = this.executor.execute(this.recordStore, this.queryContext, this.query, config, slot));
                    slot.pager.resetDelegate();
                    slot.cursor = cur;
                    slot.state = 1;
                }
            }
        }
        catch (Exception e) {
            // Any failure is logged and rethrown as a DatabaseException, which stops the
            // Prefetcher and reaches the consumer through prefetchError.
            this.logError(e);
            throw new DatabaseException("", ErrorCodeException.messageOf(e), e);
        }
    }

    private void logError(Exception e) {
        this.connection.logException(e, 0);
    }

    private void recordPage(PageSlot slot) {
        // totalRows adds each page's rows except a last page (no next token) read under a positive
        // row limit; the page is logged either way.
        if (StringUtils2.isNullOrEmpty(slot.nextToken) && this.rowLimit > 0L) {
            PagedQuery.logPageSuccess(this.connection, slot);
        } else {
            this.totalRows += slot.rows == null ? 0 : slot.rows.size();
            PagedQuery.logPageSuccess(this.connection, slot);
        }
    }

    private static void logPageSuccess(CDataConnection context, PageSlot slot) {
        // A reader that logs each page itself has suppressed this log line.
        if (slot.owner.progressSuppressed) {
            return;
        }
        // Elapsed time runs from the request start to endTime, which onStateChanged sets on state
        // 3; a next-page token is shown abbreviated.
        int numRows = slot.rows == null ? 0 : slot.rows.size();
        StringBuilder msg = new StringBuilder();
        msg.append(LogMessages.format("Page successful: {0} results ({1} ms)", numRows, slot.endTime - slot.startTime));
        if (slot.nextToken != null) {
            msg.append(" ").append(LogMessages.format("NextPage: [{0}]", StringUtils2.abbreviate(slot.nextToken)));
        }
        context.log(msg.toString(), 2, "EXEC", "Page  ");
    }

    private static void logQueryExecuted(CDataConnection context, ParsedStatement qi, int flags, PageSlot slot, int totalRowCount) {
        StringBuilder msg = new StringBuilder();
        msg.append(LogMessages.format("Executed query: [{0}]", qi.getSql()));
        if (FlagUtils.isSchemaOnly(flags)) {
            msg.append(" ").append(LogMessages.format("Mode: [Schema Only]"));
        }
        // Only statements that parse as a SELECT report a count, the earlier total plus this
        // slot's rows, e.g. 200 + 50 logs 250 results; others report time alone.
        boolean hasRowCount = qi.asSelect() != null;
        if (hasRowCount) {
            int numRows = slot.rows == null ? 0 : slot.rows.size();
            msg.append(" ").append(LogMessages.format("Success: {0} results ({1} ms)", totalRowCount + numRows, slot.endTime - slot.startTime));
        } else {
            msg.append(" ").append(LogMessages.format("Success: ({0} ms)", slot.endTime - slot.startTime));
        }
        context.log(msg.toString(), 1, "EXEC", "Messag");
    }

    public PagedQuery(BaseMetaData md, CDataConnection context, RecordStore config, Hashtable args, CdcReader executor, DataMetadata parser, Object container, int statementHandle) throws DatabaseException {
        super(md, context, config, args, executor, parser, container, statementHandle);
        this.nextSlotIndex = new AtomicInteger(0);
        this.nextRetryIndex = new AtomicInteger(0);
        // Either HTTP test-file property forces one slot, so pages are requested one at a time;
        // otherwise MaxThreads, default 5, sets the slot count.
        if (StringUtils2.isNullOrEmpty(context.getProperty("HTTPTestFile")) && StringUtils2.isNullOrEmpty(context.getProperty("GenerateHTTPTestFile"))) {
            this.maxThreads = context.getIntProperty("MaxThreads", 5);
        } else {
            this.maxThreads = 1;
        }
        this.slots = new PageSlot[this.maxThreads];
        int temp = this.connection.getTimeout();
        // A connection timeout of 0 or less falls back to 30 seconds.
        this.timeoutSeconds = temp > 0 ? temp : 30;
        this.pageTokens = new LinkedList();
        this.semaphore = new Semaphore(this.maxThreads, true);
        int idx = 0;
        while (idx < this.maxThreads) {
            this.slots[idx] = new PageSlot(this);
            this.slots[idx].index = idx++;
        }
        // The Prefetcher starts here and runs until closing; as a daemon it does not keep the JVM
        // alive.
        if (this.prefetcher == null) {
            this.prefetcher = new Prefetcher();
            this.prefetcher.setDaemon(true);
            this.prefetcher.start();
        }
    }

    static class PageSlot
    implements StateListener,
    PacketHandler {
        private PagedQuery owner;
        public int state = 0;
        public PageIteratorProvider cursor = null;
        public RetryingExecutor pager = null;
        public List<MetadataTable> rows = new ArrayList<MetadataTable>();
        public String nextToken = null;
        public String currentToken = null;
        public int index = 0;
        public long startTime = 0L;
        public long endTime = 0L;

        public PageSlot(PagedQuery owner) {
            this.owner = owner;
        }

        @Override
        public void handle(ScriptExecutionContext response, Appender request) throws DatabaseException {
            this.owner.updatePageToken(this, request);
        }

        @Override
        public void onStateChanged(int newState) {
            // State 3 from the request marks when its page finished, used for the page log's
            // elapsed time.
            if (newState == 3) {
                this.endTime = System.currentTimeMillis();
            }
        }
    }

    // Background thread that requests the next page for each queued page token.
    class Prefetcher
    extends Thread {
        Prefetcher() {
        }

        @Override
        public void run() {
            try {
                do {
                    Object object = PagedQuery.this.lock;
                    synchronized (object) {
                        // Waits in 200 ms steps, or until notified, for a token or for close.
                        while (!PagedQuery.this.closing && PagedQuery.this.pendingTokens.isEmpty()) {
                            Util.waitFor(PagedQuery.this.lock, 200);
                        }
                    }
                    if (PagedQuery.this.closing) {
                        return;
                    }
                    PagedQuery.this.fetchNextPage(PagedQuery.this.pollToken());
                } while (true);
            }
            catch (Exception e) {
                // Setting closing too makes addToken and updatePageToken drop further tokens.
                PagedQuery.this.prefetchError = e;
                PagedQuery.this.closing = true;
                PagedQuery.this.logError(e);
                return;
            }
        }
    }
}
