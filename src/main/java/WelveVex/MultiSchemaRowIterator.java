/*
 * Presents a stream of row batches from a row cursor as a sequence of result sets. initialize must
 * run first: it loads the first batch, derives the table reference from the statement and opens
 * the first result set. next reads rows and pulls data-only batches into the same column layout.
 * When a batch starts with schema rows, next returns false; checkReady then closes the current
 * result set and opens the next one from those schema rows. rowBatch and batchIndex form the read
 * position that all helpers share.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.List;

// Iterates over batches of rows in which schema rows introduce each following result set.
 class MultiSchemaRowIterator extends ForwardOnlyRowSet implements Checkable
{
	private ResultCursor3 rowSource;
	/**
	 * The current batch; null once the source has no more batches.
	 */
	private List<Column3> rowBatch;
	/**
	 * Index of the next unread row in rowBatch.
	 */
	private int batchIndex = -1;
	private ParsedStatement target;
	/**
	 * Column set of the current result set, reused for the data-only batches that follow.
	 */
	private QueryStats columnSet;
	private TableReference descriptor;
	private Connection2 connection;

	public MultiSchemaRowIterator(Connection2 conn, ResultCursor3 value, ParsedStatement target) {
		super(conn, null);
		this.connection = conn;
		this.rowSource = value;
		this.target = target;
	}
	
   public void initialize() throws Exception {
   		this.advanceBatch();
   	this.descriptor = describe(this.target);
   	this.resultSet = this.openCursor();
   	if (resultSet != null)
      	this.columns = this.resultSet.getColumns();
   }
   
   @Override
   public boolean checkReady() throws Exception {
   	// Ensures that the resultset has more rows or that we can
   	// fill it with more rows taken from the row source.
   	if (resultSet != null) {
   		this.resultSet.close();
        this.resultSet = null;
        this.columns = null;
   	}
   	// When next stopped at a schema batch, setBatch already closed and cleared resultSet and set
   	// batchIndex to 0. advanceBatch therefore keeps that batch, and openCursor reads its schema
   	// rows.
   	this.advanceBatch();
   	if (rowBatch == null)
   		return false;
   	this.resultSet = this.openCursor(); // This opens the next resultSet
   	this.columns = this.resultSet.getColumns();
		return true;
   }

   @Override
   public boolean isReady() {
   	// Reports ready only while the current resultSet implements ParameterAccess.
   	if (resultSet != null && resultSet instanceof ParameterAccess)
   		return true;
   	return false;
   }
   
   @Override
   public boolean previous() throws Exception {
   	return super.previous();
   }
  
   @Override
   public boolean next() throws Exception {
   	if (this.resultSet == null) {
   		return false;
   	}
   	if (resultSet.next()) { 
   		return true;
   	}
   	List<Column3> buffer;
   	// Fetch further batches from the row source.
   	while (rowSource.hasNext()) {
   		// Each fetched non-empty batch replaces the current one through setBatch, which also
   		// closes the exhausted result set.
   		buffer = (List) rowSource.getTables();
   		if (buffer.size() > 0) { // bypass empty resultsets
   			setBatch(buffer);
   	   	if (buffer.get(0).getRaw("@isschema") != null)
   	   		return false;
   	   	// A batch without leading schema rows reuses the last columnSet and descriptor, and its
   	   	// data rows are read from index 0.
   	   	this.resultSet = (new UpdateResult(this.connection, null)).queryTable(columnSet, takeDataRows(), descriptor);
   	   	if (resultSet.next())
   	   		return true;
   		}
   	}
   	// Once the source is exhausted, the result set is closed and cleared, so later calls to next
   	// return false at once.
   	if (resultSet != null) {
   		resultSet.close();
   		resultSet = null;
   	}
   	return false; 
   }
  
   @Override
   public boolean absolute(int index) throws Exception {
      return super.absolute(index);
   }
   
   @Override
   public void close() throws Exception {
      super.close();
   }
   
   private void advanceBatch() throws Exception { 
   	// The first batch is fetched without asking hasNext. A batch with unread rows is kept as it
   	// is.
   	if (rowBatch == null) {
   		rowBatch = (List) rowSource.getTables();
   		batchIndex = 0;
   	} else if (batchIndex >= rowBatch.size()) {
   		if (!rowSource.hasNext()) {
   			rowBatch = null;
   			return;
   		}
   		rowBatch = (List) rowSource.getTables();
   		batchIndex = 0;
   	}
   }
   
   
   /**
    * When the batch has no leading schema rows, columns come from the row source's metadata; an
    * empty metadata set gives a plain row source with row count -1. When schema rows are present,
    * column descriptors are built from them for the descriptor's table, and the data rows go
    * through queryJoin with the target statement.
    */
   private ResultSet2 openCursor() throws Exception {
   	List<Column3> meta = takeSchemaRows();
   	List<Column3> data = takeDataRows();
   	UpdateResult result = new UpdateResult( connection, null);
   	if (meta == null) {
         columnSet = (QueryStats) rowSource.getMetaData();
         if(columnSet.isEmpty()) {
            ResultRowSource resultRowSource = new ResultRowSource(connection, null, data);
            resultRowSource.setRowCount(-1);
            return resultRowSource;
         }  
   		return result.queryTable(columnSet, data, descriptor);
   	}
   	
   	ColumnInfo2[] columns = new ScriptedConnection(this.connection, null).buildColumnDescriptors(this.descriptor.getTable(), (List) meta, false);
   	this.columnSet = new QueryStats(columns);
 		return result.queryJoin(this.target, this.columnSet, data, this.descriptor);
   }
   
	private void setBatch(List<Column3> aBatch) throws Exception {
		this.rowBatch = aBatch;
		this.batchIndex = 0;
		// Errors while closing the old resultSet are discarded; resultSet is always cleared.
		if (resultSet != null) try {
			resultSet.close();
		} catch (Exception ex) { // if there is an error discard it.
		} finally { resultSet = null; }
	}
   
   private List<Column3> takeSchemaRows() throws Exception {
   	// Note: If there are more than one schema resultset accumulate them first.
   	List<Column3> result = null;
   	// Example batch [S@start, S, D, D, S@start, D]: this call takes the first two schema rows,
   	// then takeDataRows takes the two data rows and stops at the next schema row. A @start row
   	// ends the group only after at least one row is collected, so a group's own first row is kept.
   	// The result is null when the current row is a data row.
   	while (batchIndex < rowBatch.size()) {
   		Column3 row = rowBatch.get(batchIndex); 
   		if (row.getRaw("@isschema") == null)
   			break;
   		if (result == null)
   			result = new ArrayList<Column3>();
   		if (row.getRaw("@start") != null && result.size() > 0) 
   			break;
   		result.add(row);
   		batchIndex ++;
   	}
   	return result;
   }
   
   private List<Column3> takeDataRows() throws Exception {
   	List<Column3> result = new ArrayList<Column3>();
   	while (batchIndex < rowBatch.size()) {
   		Column3	row = rowBatch.get(batchIndex);
   		if (row.getRaw("@isschema")  != null)
   			break;
   		result.add(row);
   		batchIndex ++;
   	}
   	return result;
   }
   
   /**
    * Call and exec statements supply their parent reference. For other statements the table name
    * is parsed from the SQL, falling back to a reference named DUMMY when parsing fails.
    */
   private static TableReference describe(ParsedStatement target) throws Exception {
   	if (target.asCall() != null)
   		return target.asCall().getParent();
		if (target.asExec() != null)
			return target.asExec().getParent();
		TableReference info;
   	try {
   		info = ExpressionParser.parseTableName(new TokenStream(target.getSql()));
   	} catch (Exception ex) {
   		return new TableReference("DUMMY"); 
   	} 
		return new TableReference(info.getCatalog(), info.getSchema(), info.getTable()); 
   }
   
}
