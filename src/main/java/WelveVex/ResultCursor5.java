/*
 * Contract for a result cursor that is also a value source. It exposes its columns, row count,
 * position and open and done state, accepts bound inputs, child cursors and a listener, and
 * fetches, filters or transforms lists of ItemList6 rows. Call order and behaviour are left to
 * implementations.
 */
package WelveVex;

import java.util.List;

public interface ResultCursor5 extends ValueSource2 {
  void setWindow(int rowCount, int columnCount, int levelCount, int paramCount);

  RowProvider getContext();

  int getRowCount();

  void bindInputs(ResultSource container, int rowIndex, ColumnInfo2[] columns) throws Exception;

  void setEnabled(boolean enable) throws Exception;

  void attachChild(ResultCursor5 cursor);

  boolean applyFilter(boolean force) throws Exception;

  List<ItemList6> transformRows(List<ItemList6> rows) throws Exception;

  List<ItemList6> fetchRows() throws Exception;

  int getPosition();

  ColumnInfo2[] getColumns();

  boolean checkFlag(boolean flag) throws Exception;

  boolean isOpen();

  boolean isDone();

  void setListener(Options2 listener);

  ItemList6 resolveNode(ItemList6 node) throws Exception;

  boolean acceptsAll(List<JoinType> list) throws Exception;

  String describeSource() throws Exception;
}
