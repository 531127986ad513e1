/*
 * Runs a stream of query requests in parallel on a WorkerPool and hands their rows back to one
 * consumer in batches. getTables starts the pool, submits one ResultBatch per request and then
 * polls for rows. The pool's callbacks build each worker's QueryContext, tag its result with the
 * current query and collect finished rows. Finished batches add their data rows to a shared
 * pending list under one lock and bump a counter that hasNext compares with the number submitted.
 * Rows flagged by @isschema are split off and exposed through getViews.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

class ParallelQueryTask implements WorkerListener, ResultCursor3 {
  private CdcReader session;
  private CDataConnection properties;
  private QueryArrayIterator requestIterator;
  private ConnectionHandle requestFactory;
  private ParamList dataSource;  
  private int limit;
  private int offset;  
  private Hashtable params;
  private Object context;
  /**
   * Counts the ResultBatch objects handed to the pool. hasNext compares it with completed, which
   * the workers raise from afterTask.
   */
  private int submittedCount;
  private WorkerPool threadPool;
  private AtomicInteger completed;
  private Object lock = new Object();
  private int timeout;
  private List<MetadataTable> schemaRows;
  private List<MetadataTable> pendingRows;  
  private List<Exception> errors;

  public ParallelQueryTask(CdcReader session, CDataConnection properties, QueryArrayIterator iterator,
    ConnectionHandle requestFactory, ParamList dataSource, int limit, int offset, Object context, Hashtable params) {
    this.context = context;
    this.limit = limit;
    this.offset = offset;
    this.params = params;
    this.requestFactory = requestFactory;
    this.dataSource = dataSource;
    this.session = session;
    this.requestIterator = iterator;
    this.properties = properties;
    completed = new AtomicInteger(0);
  }

  @Override
  public void beforeStart(ValueHolder holder) {           
    QueryContext queryContext = new QueryContext();
    queryContext.contextValue = this.context;
    queryContext.params = this.params;   
    queryContext.connection = this.properties;
    queryContext.executor = this.session.getSchemaResolver();    
    // The setup request asks for table data using the cursor's limit, offset, context and params.
    // Its RecordStore result is what every batch run with this context reads and tags.
    queryContext.request = new CommandRequest(this.requestFactory, null, this.dataSource, this.limit,
           this.context, this.offset, CallType.CALL_TABLE_DATA, this.params); 
    
    try {
      queryContext.result = queryContext.executor.execute(queryContext.request, null);
    } catch (DatabaseException err) {
      // A failed setup is recorded rather than thrown, and the context is still stored, with a
      // null result.
      synchronized(lock) {
        if (errors == null)
          errors = new ArrayList<Exception>();
        errors.add(err);
      }
    }
    
    holder.setValue(queryContext);
  }

  @Override
  public void beforeRun(ValueHolder holder) {}

  @Override
  public void afterRun(ValueHolder holder) {}

  @Override
  public void beforeTask(ValueHolder holder, NamedTask task) {
    ResultBatch result = (ResultBatch)task;
    QueryContext queryContext = (QueryContext)holder.getValue();
    Binding query = result.getRequest();
    // A clone of the request's payload is stored as query, with the request id as queryid, on this
    // worker's result before the batch runs. A batch without a request gets null and an empty id.
    ParsedStatement stmt = query == null ? null : (ParsedStatement)query.getPayload().clone();
    
    try {
      queryContext.result.putObject("query", stmt);
      queryContext.result.putObject("queryid", query == null ? "" : query.getId());
    } catch (DatabaseException err) {
      synchronized(lock) {
        if (errors == null)
          errors = new ArrayList<Exception>();
        errors.add(err);
      }
    }
  }

  @Override
  public void afterTask(ValueHolder holder, NamedTask task) {
    List<MetadataTable> rows = ((ResultBatch)task).getRows();
    List<MetadataTable> filteredRows = null;

    if (rows != null)
      try {  
        // Only the first batch with any @isschema attribute fills schemaRows. For example, rows
        // [S(@isschema=true), A, B] give schemaRows [S] and pending [A, B], and a later batch [S,
        // C] adds only C.
        if (schemaRows == null) {
          if (containsSchema(rows)) {
            schemaRows = new ArrayList<MetadataTable>();
            filteredRows = new ArrayList<MetadataTable>();
            for (int i = 0; i < rows.size(); i++) {
              Column3 row = (Column3)rows.get(i);              
              if (StringUtil2.toBoolean(row.getRaw("@isschema"), false)) 
                schemaRows.add(row);
              else 
                filteredRows.add(row);
              
            }             
          } else {
            filteredRows = new ArrayList<MetadataTable>();
            for (int i = 0; i < rows.size(); i++) {
              Column3 row = (Column3)rows.get(i);              
              if (!StringUtil2.toBoolean(row.getRaw("@isschema"), false)) 
                filteredRows.add(row);
              
            }  
          }
        } else {
          filteredRows = new ArrayList<MetadataTable>();
          for (int i = 0; i < rows.size(); i++) {
            Column3 row = (Column3)rows.get(i);              
            if (!StringUtil2.toBoolean(row.getRaw("@isschema"), false)) 
              filteredRows.add(row);
            
          }  
        }
      } catch(Exception e) {
        synchronized(lock) {
          if (errors == null)
            errors = new ArrayList<Exception>();
          errors.add(e);
        }
      }
      
    // This runs even when rows were null or filtering threw, so each finished batch is counted and
    // hasNext can end. A null list adds nothing.
    addPendingRows(filteredRows);
    completed.getAndIncrement();
  }

  @Override
  public void onError(ValueHolder holder, NamedTask task, Exception exception){
    synchronized(lock) {
      if (errors == null)
        errors = new ArrayList<Exception>();
      
      errors.add(exception);
    }
    // afterTask always follows and counts the task as completed.
  }

  @Override
  public void open() throws Exception {
    if (threadPool != null)
      threadPool.shutdown();
  }

  @Override
  public boolean hasNext() throws Exception {        
    // Pending rows, or batches not yet counted by afterTask, keep the cursor open. Otherwise the
    // pool is shut down and cleared, so a later getTables would start a fresh one.
    if (pendingRows != null && pendingRows.size() > 0)
      return true;         
    if (completed.get() < submittedCount)
      return true;
   
    if (threadPool != null)
      threadPool.shutdown();
    threadPool = null;      
    return false;    
  }

  @Override
  public String getName() throws Exception {
    return null;
  }

  @Override
  public List<MetadataTable> getTables() throws Exception {
    // start the thread pool if needed    
    if (this.threadPool == null) {
      // The pool size and the per-call wait come from the connection properties, defaulting to 5
      // threads and 60 seconds. The timeout is read once and then kept.
      int maxThreads = this.properties.getInt("MaxThreads", 5);
      this.threadPool = new WorkerPool(this, maxThreads);      
    }

    if (this.timeout == 0)
      this.timeout = this.properties.getInt("Timeout", 60);

    // Every request still left in the iterator is submitted now, and batch indexes continue from
    // submittedCount across calls.
    while (this.requestIterator.hasNext()) {
      Binding request = this.requestIterator.next();
      ResultBatch resultGroup = new ResultBatch(this.submittedCount, request);
      this.threadPool.submit(resultGroup);
      this.submittedCount++;
    }

    List<MetadataTable> rows = null;
    // Polls, waiting on the lock for up to 20 ms between checks, until some batch has delivered
    // rows, the timeout passes or no work remains. It returns everything delivered since the last
    // take, or null on a timeout or once the cursor is exhausted.
    long endTime = System.currentTimeMillis() + (this.timeout * 1000);
    do {
      rows = takePendingRows();
      if (rows != null || endTime < System.currentTimeMillis())
        return rows;

      synchronized (lock) {
        Util.waitFor(lock, 20);
      }
    } while (this.hasNext());
    
    return rows;
  }

  @Override
  public List<MetadataTable> getViews() throws Exception {
    return schemaRows;
  }

  @Override
  public ColumnInfoList getMetaData() throws Exception { 
    return null;  
  }

  @Override
  public Exception getError() {    
    // Only the most recent of the collected errors is reported.
    if (errors == null || errors.size() == 0)
      return null;
    
    return errors.get(errors.size() -1);    
  }

  // private
  private boolean containsSchema(List<MetadataTable> rows) {
    // A row counts as a schema marker if it has the @isschema attribute at all, whatever its
    // value. Rows whose lookup throws are skipped.
    if (rows != null && rows.size() > 0) {
      for (int i = 0; i < rows.size(); i++) {
        Column3 row = (Column3)rows.get(i);
        try {
          if (row.getRaw("@isschema") != null)
            return true;
          
        } catch (Exception e) {
          // don't stop.
        }
      } 
    }
    
    return false;
  }

  private List<MetadataTable> takePendingRows() {
    List<MetadataTable> rows = null;

    synchronized (lock) {
      // Taking the list and nulling the field under the lock hands each row to the consumer once.
      // Workers then start a new list on their next add.
      rows = pendingRows;
      pendingRows = null;
    }

    return rows;
  }
  
  private void addPendingRows(List<MetadataTable> rows){
    synchronized (lock) {
      // The first list added becomes the pending list itself, and later ones are appended to it.
      if (pendingRows == null)
        pendingRows = rows;
      else if (rows != null)
        pendingRows.addAll(rows);      
    }
  }

  //---------------------------------------------------------------------------------------------
  // Per-worker query state.
  class QueryContext {
    int index;
    Object contextValue;
    Hashtable params;
    RecordStore result;
    CommandRequest request;
    ConfigSource connection;
    SchemaResolver executor;
  }

  // -----------------------------------------------------------------------------------------
  // Executes one query and keeps the rows it returns.
  class ResultBatch implements NamedTask {
    private Binding request;
    private List<MetadataTable> rows;
    public int index;

    public ResultBatch(int index, Binding request) {
      this.request = request;
      this.index = index;
    }

    public Binding getRequest() {
      return this.request;
    }

    @Override
    public String getName(){
      return this.request.getId();
    }

    @Override
    public void apply(ValueHolder holder) throws Exception{
      QueryContext queryContext = (QueryContext)holder.getValue();
      PageIteratorProvider taskRequest = new PageIteratorProvider(queryContext.executor, queryContext.result,
        queryContext.contextValue, queryContext.params, this.request, null);

      // Each batch pages through its request with a PageIteratorProvider bound to the worker's
      // context, wrapped in a RetryingExecutor configured from the connection. The rows are kept
      // for afterTask.
      RowFetcher currentTask = new RetryingExecutor(queryContext.connection, taskRequest);
      currentTask.execute();
      this.rows = currentTask.query();
    }

    public List<MetadataTable> getRows() {
      return this.rows;
    }
  }
}
