/*
 * Declares, with no implementation, what a row source offers its caller: reading rows in bulk, by
 * key, by index within a table or through an opened cursor; moving a position with setRange,
 * skipRows and seekTo; setting groupings, sort order, listeners and per-query metadata; and
 * per-table checks and values. No call order is fixed here; any sequencing is up to
 * implementations.
 */
package WelveVex;

import java.util.Hashtable;
import java.util.List;
import java.util.TreeMap;

/**
 * Only fetchAllRows, getRowsByKey, setRange, getRowAt, openCursor, applyFilter, loadRows,
 * analyzeConditions and flush declare Exception, so failures in the other methods cannot surface
 * as checked exceptions.
 */
public interface ResultSource {
    public boolean isEnabled();

    public List<TableReference> getGroupings(int pageIndex);

    public List<TreeNode3> fetchAllRows() throws Exception;

    public List<TreeNode3> getRowsInFlight();

    public List<TreeNode3> getRowsDone();

    public int getRowCount();

    public EvalContext getCursorInfo();

    public List<QueryNode2> getRowsByKey(String key) throws Exception;

    public void setRange(int start, int end) throws Exception;

    public ValueMap2 getRowAt(TableReference table, int index) throws Exception;

    public RowBatch openCursor(boolean flag, TableReference table, ParamList params, Connection2 session) throws Exception;

    public Query applyFilter(Query query, TableReference table, String[] columns) throws Exception;

    public void setGroupings(int count, List<TableReference> tables);

    public void setFlag(boolean value);

    public void setSortOrder(TreeMap<String, GroupSource> sortKeys, boolean replace);

    public void loadRows(boolean append, boolean distinct, List<TableReference> tables, Hashtable<String, List<ColumnInfo2>> columnsByTable, ColumnInfo2[] columns, int count) throws Exception;

    public void skipRows(int count);

    public int getPosition();

    public void seekTo(int position);

    public int getLimit();

    public void analyzeConditions(TableReference table) throws Exception;

    public boolean expectsEmptyResult(TableReference table);

    public void attachMetadata(Query query, ProcessorChain chain);

    public ProcessorChain getMetadata(Query query);

    public void setValue(TableReference table, String value);

    public boolean isRowLocked(TableReference table);

    public void setListener(CloneableArrayList<NamedNode> listeners);

    public void flush() throws Exception;
}
