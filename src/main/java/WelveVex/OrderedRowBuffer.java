/*
 * Buffers rows so they can be matched against probe rows, either in its own list or in a hash
 * store keyed by column values. With key columns, the constructor creates a HashedRowStore. read
 * writes each row under the hash of its key values, probe builds the same kind of key from a probe
 * row's conditions and selects the matching bucket, and current returns that bucket's rows one per
 * call until null. Without key columns, read appends to the list and current walks the whole list
 * from the cursor that probe rewinds. buildPartialKey turns the stored keys into parenthesised
 * IN-condition text.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class OrderedRowBuffer extends ArrayList<ItemList6> {

  /**
   * Index of the next row current returns in list mode.
   */
  private int cursor    = 0;
  /**
   * Row count at which read starts returning false.
   */
  private int limit     = 1;
  /**
   * Null means list mode: rows live in this ArrayList and probe matches every row.
   */
  private PacketChannel store = null;

  public OrderedRowBuffer(
    ValueMap2 columns,
    ColumnValue[] upper,
    ColumnValue[] lower
  ) throws Exception {
    // Null or empty columns leave store null, so every later call falls back to the list.
    if (columns != null && columns.size() > 0) {
      store = new HashedRowStore(columns, upper, lower);
    }
  }

  public String buildPartialKey(
    int limit,
    String transformName,
    ConfigSource context
  ) throws Exception {
    // Returns null in list mode; otherwise delegates to renderClause, which can also return null.
    return (store != null ?
      ((HashedRowStore)store).renderClause(
        new ColumnTransform(limit, transformName, context))
      : null);
  }

  /**
   * Probes the store with the given row; it also rewinds the list cursor so current() starts from
   * the first row again.
   */
  public void probe(ItemList6 row) throws Exception {
    if (store != null) {
      store.read(row);
    }
    this.cursor = 0;
  }

  public ItemList6 current() {
    if (store != null) {
      return store.current();
    }

    // With three rows, successive calls return rows 0, 1 and 2, then null until probe rewinds the
    // cursor.
    if (this.cursor + 1 > this.size()) {
      return null;
    }

    return this.get(this.cursor++);
  }

  public boolean read(ItemList6 row) throws Exception {
    // A null row is not stored and reports false.
    if (row == null) {
      return false;
    }

    if (store != null) {
      store.write(row);
      // With the default limit of 1, the first row is stored and false is returned, since 1 < 1
      // fails.
      return store.state() < limit;
    } else {
      this.add(row);
      return this.size() < limit;
    }
  }

  public void setLimit(int limit) {
    // Zero or negative limits are ignored, so limit stays at least 1.
    if (limit > 0) {
      this.limit = limit;
    }
  }

  public int state() {
    return (store != null ? store.state() : this.size());
  }

  @Override
  public void clear() {
    if (store != null) {
      // Empties the store's buckets before the list itself is cleared.
      store.close();
    }
    super.clear();
  }

  /**
   * Ordered variant of the store: a TreeMap from sort keys to rows whose keys are also chained
   * through next. This lets current walk forward from a lower bound without going back to the map.
   */
  class SortedRowStore extends TreeMap<SortKeyNode, ItemList6>
      implements PacketChannel {

    private SortKeyNode lowKey;
    private SortKeyNode highKey;
    private SortKeyNode cursorKey;

    private List<QueryNode2>
      keyColumns;
    private TreeMap<QueryNode2, ExpressionList>
      keyDefinitions;
    private EvalContext collation;

    public SortedRowStore(
      TreeMap<QueryNode2, ExpressionList> defs,
      EvalContext ctx
    ) {
      // The comparator compares keys value by value using ctx.
      super(new KeyComparator(ctx));
      List<QueryNode2> columns = new ArrayList<QueryNode2>();
      // keyColumns follows the sorted key order of defs, so makeKey adds values in the same column
      // order as computeBounds.
      for (QueryNode2 column : defs.keySet()) {
        columns.add(column);
      }
      this.keyColumns = columns;
      this.keyDefinitions = defs;
      this.collation = ctx;
    }

    /**
     * Evaluates the value of the first condition for each key column against the probe row. Both
     * bounds get that same value, and a column without conditions contributes null to both. The
     * two keys differ only in the number passed to SortKey.
     */
    private void computeBounds(ItemList6 row) throws Exception {
      SortKeyNode lower = new SortKey(0);
      SortKeyNode upper = new SortKey(Integer.MAX_VALUE);

      for (QueryNode2 column : keyColumns) {
        ExpressionList defs = keyDefinitions.get(column);
        RowValue lowerVal = null;
        RowValue upperVal = null;

        Iterator iter = defs.iterator();
        if (iter.hasNext()) {
          Condition condition = ((Condition)iter.next());
          lowerVal = condition.getNode().getValue().evaluate(row);
          upperVal = lowerVal;
        }
        lower.addItem(lowerVal);
        upper.addItem(upperVal);
      }

      this.lowKey  = lower;
      this.highKey = upper;
    }

    private SortKeyNode makeKey(ItemList6 row) throws Exception {
      SortKey key = new SortKey(row.getLength());

      for (TreeNode3 column : keyColumns) {
        key.addItem(column.evaluate(row));
      }
      return key;
    }

    // Inserts the key and links it into the ordered chain of keys
    @Override
    public void write(ItemList6 row) throws Exception {
      SortKeyNode key = makeKey(row);
      // lowerKey gives the greatest stored key strictly below the new one. Splicing after it keeps
      // the next chain in key order, and with no smaller key the new key points at the smallest
      // larger one.
      SortKeyNode low = this.lowerKey(key);
      if (low != null) {
        SortKeyNode prev = low.getNext();
        low.setNext(key);
        key.setNext(prev);
      } else {
        key.setNext(this.higherKey(key));
      }
      super.put(key, row);
    }

    @Override
    public void read(ItemList6 row) throws Exception {
      // An empty map leaves the cursor as it was.
      if (this.size() == 0) {
        return;
      }
      computeBounds(row);
      // The cursor starts on lowKey, which is not in the map, so the first current call moves onto
      // the first stored key not below it.
      SortKeyNode ceiling = this.ceilingKey(lowKey);
      lowKey.setNext(ceiling);
      highKey.setNext(null);
      cursorKey = lowKey;
    }

    @Override
    public ItemList6 current() {
      if (cursorKey == null) {
        return null;
      }
      cursorKey = cursorKey.getNext();
      if (cursorKey == null) {
        return null;
      }
      // Stops at the first key that compares at or above highKey; cursorKey then stays null until
      // the next read.
      if (cursorKey.compareKeys(highKey, collation) >= 0) {
        cursorKey = null;
        return null;
      } else {
        return get(cursorKey);
      }
    }

    @Override
    public void close() {
      // Unlinks every chained key before emptying the map.
      for (Iterator iter = this.keySet().iterator(); iter.hasNext(); ) {
        SortKeyNode key = (SortKeyNode)iter.next();
        key.setNext(null);
      }
      clear();
    }

    @Override
    public int state() {
      return size();
    }
  }

  /**
   * Hashtable from the hash code of a row's key values to a bucket. Each bucket holds the key
   * values of the first row written under that hash, plus every row written under it.
   */
  class HashedRowStore extends Hashtable<Integer, ChainableNode>
      implements PacketChannel {

    private List<RowEntry> keyColumns;
    private ValueMap2 columnMap;

    /**
     * Bucket chosen by the last read, or null when the probe key's hash was not found.
     */
    private ChainableNode currentBucket;

    /**
     * Counts every write, including rows that join an existing bucket.
     */
    private int rowTotal = 0;
    /**
     * These four arrays hold one type code and one scale per key column, taken from the boundary
     * values. lowerTypes and lowerLengths drive every key conversion, and upperTypes is read only
     * by isBounded.
     */
    private int[] upperTypes;
    private int[] upperLengths;
    private int[] lowerTypes;
    private int[] lowerLengths;

    public HashedRowStore(
      ValueMap2 defs,
      ColumnValue[] upper,
      ColumnValue[] lower
    ) throws Exception {
      List<RowEntry> columns = new ArrayList<RowEntry>();
      for(RowEntry column : defs.keySet()) {
        columns.add(column);
      }
      this.keyColumns = columns;
      this.columnMap  = defs;
      this.initBounds(upper, lower);
    }

    private void initBounds(
      ColumnValue[] upper,
      ColumnValue[] lower
    ) throws Exception {
      // lowerTypes is still null while these keys are built, so both key makers add values
      // unconverted here.
      ItemList6 lowerArr = this.buildKey(lower);
      ItemList6 upperArr = this.buildKey(upper);

      ChainableNode lowerKey = this.makeLowerKey(lowerArr);
      ChainableNode upperKey = this.makeUpperKey(upperArr);

      // Both boundary keys must have one value per key column.
      Assertions.check(lowerKey.size() == upperKey.size());

      upperTypes   = new int[lowerKey.size()];
      upperLengths = new int[lowerKey.size()];

      lowerTypes   = new int[lowerKey.size()];
      lowerLengths = new int[lowerKey.size()];

      for (int n = 0; n < lowerKey.size(); n++) {
        RowValue lowerValue = lowerKey.getItem(n);
        this.lowerTypes[n]   = lowerValue.getCount();
        this.lowerLengths[n] = Arithmetic.scaleOf(lowerValue);

        RowValue upperValue = upperKey.getItem(n);
        this.upperTypes[n]   = upperValue.getCount();
        this.upperLengths[n] = Arithmetic.scaleOf(upperValue);
      }
    }

    /**
     * Adds one value per ColumnValue in array order, each made with the map's context.
     */
    private ItemList6 buildKey(ColumnValue[] row) {
      ItemList6 key = new ChecksumList(0);
      for (ColumnValue column : row) {
        key.addItem(Arithmetic.createChoice(column.getValue(),
          columnMap.getContext()));
      }
      return key;
    }

    /**
     * For each key column, takes the first expression list and its first condition, then evaluates
     * that condition's node against the probe row. count advances only when a value is added, so
     * each type slot lines up with an added value.
     */
    private ChainableNode makeLowerKey(ItemList6 row) throws Exception {
      RowBucket bucket = new RowBucket(0);
      int count = 0;
      
      for (RowEntry column : keyColumns) {
        Iterator iter = columnMap.get(column).iterator();
        if (iter.hasNext()) {
          ExpressionList defs = (ExpressionList)iter.next();
          Iterator iter2 = defs.iterator();
          if (iter2.hasNext()) {
            QueryNode2 node = ((Condition)iter2.next()).getNode().getValue();
     
            Assertions.check(node != null && (node.isConstant() || node.getIndex() >= 0),
              "Incorrect boundaries");
            RowValue value = node.evaluate(row);
            
            // Converts the probe value to the probe side's type, as stored keys are, so equal values
            // hash alike.
            if (lowerTypes != null) {
              value = Arithmetic.convert(value, lowerTypes[count], lowerLengths[count++],
                columnMap.getContext());
            }
            bucket.addValues(value);
          }
        }
      }
      return bucket;
    }

    /**
     * Evaluates each key column's own expression on a stored row. Conversion uses the same
     * lowerTypes as makeLowerKey, so a stored key and a probe key built from equal values produce
     * equal hash codes.
     */
    private ChainableNode makeUpperKey(ItemList6 row) throws Exception {
      RowBucket bucket = new RowBucket(0);
      int count = 0;

      for (RowEntry column : keyColumns) {
        QueryNode2 node = column.getValue();
        Assertions.check(node != null && node.getIndex() >= 0, "Incorrect keys");
        RowValue value = column.getValue().evaluate(row);
        
        if (lowerTypes != null) {
          value = Arithmetic.convert(value, lowerTypes[count], lowerLengths[count++],
            columnMap.getContext());
        }
        bucket.addValues(value);
      }
      return bucket;
    }

    @Override
    public void write(ItemList6 row) throws Exception {
      ChainableNode rows = makeUpperKey(row);
      int hash = rows.hashCode();
      // The first row under a hash creates the bucket; later rows join it, and the bucket keeps
      // the first row's key values.
      if (!containsKey(hash)) {
        super.put(hash, rows);
      } else {
        rows = get(hash);
      }
      rows.setParent(row);
      rowTotal++;
    }

    @Override
    public void read(ItemList6 row) throws Exception {
      if (this.state() == 0) {
        return;
      }
      int hash = this.makeLowerKey(row).hashCode();
      if (this.containsKey(hash)) {
        currentBucket = this.get(hash);
        // Sets the bucket cursor to -1 so that the first current call returns the bucket's first
        // row.
        currentBucket.reset();
      } else {
        currentBucket = null;
      }
    }

    @Override
    public ItemList6 current() {
      if (currentBucket == null) {
        return null;
      }
      // Each call advances the bucket cursor. For a bucket of two rows, calls return row 0, then
      // row 1, then null.
      return currentBucket.getParent();
    }

    @Override
    public void close() {
      // Calls clear on each bucket, then empties the table and zeroes the row count.
      for (Iterator iter = this.values().iterator(); iter.hasNext(); ) {
        ChainableNode rowBucket = (ChainableNode)iter.next();
        rowBucket.clear();
      }
      clear();
      rowTotal = 0;
    }

    @Override
    public int state() {
      return rowTotal;
    }

    /**
     * Returns false as soon as one column has a string on one side and a string, timestamp, time
     * or date on the other. With no key columns it returns true.
     */
    public boolean isBounded() {
      for (int n = 0; n < this.upperTypes.length; n++) {
        if (upperTypes[n] == Arithmetic.FieldType.STRING.getCode()) {
          int type = this.lowerTypes[n];
          if (type == Arithmetic.FieldType.STRING.getCode() ||
            type == Arithmetic.FieldType.TIMESTAMP.getCode() ||
            type == Arithmetic.FieldType.TIME.getCode() ||
            type == Arithmetic.FieldType.DATE.getCode()) {
            return false;
          }
        }
        if (lowerTypes[n] == Arithmetic.FieldType.STRING.getCode()) {
          int type = this.upperTypes[n];
          if (type == Arithmetic.FieldType.STRING.getCode() ||
              type == Arithmetic.FieldType.TIMESTAMP.getCode() ||
              type == Arithmetic.FieldType.TIME.getCode() ||
              type == Arithmetic.FieldType.DATE.getCode()) {
            return false;
          }
        }
      }
      return true;
    }

    public String renderClause(ColumnTransform transform)
        throws Exception {
      // For example, an index of 100 with 150 stored hashes gives null.
      if (transform.getIndex() >= 0 && this.size() > transform.getIndex()) {
        return null;
      }
      List<AbstractTaggedValue> columns = new ArrayList<AbstractTaggedValue>();

      // limits holds the lower type code of each non-constant column, and constants marks columns
      // whose condition node is a constant. Constant columns are left out of both sides of the IN.
      int[] limits = new int[this.keyColumns.size()];
      boolean[] constants = new boolean[this.keyColumns.size()];
      int count = 0;

      for (RowEntry column : keyColumns) {
        Iterator iter = columnMap.get(column).iterator();
        if (iter.hasNext()) {
          ExpressionList defs = (ExpressionList)iter.next();
          Iterator iter2 = defs.iterator();
          if (iter2.hasNext()) {
            QueryNode2 node = ((Condition)iter2.next()).getNode().getValue();
            Assertions.check(node != null && (node.isConstant() || node.getIndex() >= 0),
              "Incorrect boundaries");

            if (!node.isConstant()) {
              columns.add(node.getTargetType());
              limits[count] = lowerTypes[count];
            } else {
              constants[count] = true;
            }
          }
        }
        count++;
      }

      AbstractTaggedValue[] left = columns.toArray(new AbstractTaggedValue[columns.size()]);

      List<List> values = new ArrayList<List>();
      // Each bucket gives one tuple. Its non-constant key values are converted to the lower type,
      // formatted as text and wrapped as string values, and timestamp columns go through the
      // transform when one is set.
      for (ChainableNode rows : this.values()) {
        List columnValues = new ArrayList();
        for (int m = 0; m < rows.size(); m++) {
          if (limits[m] >= 0 && !constants[m]) {
            RowValue value = rows.getItem(m);
            if (lowerTypes != null) {
              value = Arithmetic.convert(value, lowerTypes[m], lowerLengths[m],
                columnMap.getContext());
            }
            String val = columnMap.getContext()
              .getFormatter(false).formatValue(value.getValue());
            AbstractTaggedValue expression = new ValueExpression(
              new Value(ValueType.STRING, val));

            if (transform.hasTransform() &&
                limits[m] == Arithmetic.FieldType.TIMESTAMP.getCode()) {
              columnValues.add(transform.apply(expression));
            } else {
              columnValues.add(expression);
            }
          }
        }
        values.add(columnValues);
      }

      TypeArray[] items = new TypeArray[values.size()];
      for (int h = 0; h < values.size(); h++) {
        List param = values.get(h);
        AbstractTaggedValue[] expressions = (AbstractTaggedValue[]) param.toArray(
          new AbstractTaggedValue[param.size()]);
        items[h] = new TypeArray(expressions);
      }
      // Wrap each key column in the transform function
      if (transform.hasTransform()) {
        CloneableArrayList functArguments = new CloneableArrayList();
        for (int k = 0; k < left.length; k++) {
          if (limits[k] >= 0) {
            functArguments.clear();
            functArguments.add(left[k]);
            left[k] = new FunctionExpression(
              transform.getTransformName(), functArguments);
          }
        }
      }

      TypeArray right = new TypeArray(items);
      TypeArray left2 = new TypeArray(left);
      // Builds the key-column list IN the list of bucket tuples, rendered by the default dialect
      // and enclosed in parentheses.
      ComparisonCondition expression = new ComparisonCondition(left2,
        CompareOperator.IN, right);
      return '(' + DialectBase
        .createDefault()
        .renderCondition(expression) + ')';
    }
  }

  /**
   * Sort key that stores its values plus a link to the next key in order. compareKeys puts a null
   * key below any key and lets the first differing value decide, then falls back to the difference
   * of getLength.
   */
  class SortKey extends ChecksumList implements SortKeyNode {

    private SortKeyNode next;

    public SortKey(int rows) {
      super(rows);
    }

    @Override
    public int compareKeys(SortKeyNode key, EvalContext ctx) {
      if (key == null) {
        return Integer.MAX_VALUE;
      }

      if (this == key) {
        return 0;
      }
      int index = 0;
      for (RowValue part : this) {
        int result = part.compareToRow(key.getItem(index++), ctx);
        if (result != 0) {
          return result;
        }
      }
      return this.getLength() - key.getLength();
    }

    @Override
    public SortKeyNode getNext() {
      return next;
    }

    @Override
    public void setNext(SortKeyNode key) {
      next = key;
    }
  }

  /**
   * Hash bucket that stores the key values plus every row added through setParent. reset and
   * getParent step a cursor through those rows in insertion order.
   */
  class RowBucket extends ChecksumList implements ChainableNode {

    private List<ItemList6> rows = new ArrayList<ItemList6>();
    private int cursor;

    public RowBucket(int rows) {
      super(rows);
    }
    
    @Override
    public void reset() {
      cursor = -1;
    }

    @Override
    public ItemList6 getParent() {
      cursor++;
      if (cursor < rows.size()) {
        return rows.get(cursor);
      }
      return null;
    }

    @Override
    public void setParent(ItemList6 node) {
      rows.add(node);
    }

    public void addValues(RowValue value) {
      this.addItem(value);
    }

    /**
     * The hash comes from the key values held in ChecksumList, and HashedRowStore uses it as the
     * table key.
     */
    @Override
    public int hashCode() {
      return super.hashCode();
    }
  }

  /**
   * Adapts SortKeyNode.compareKeys to a Comparator for the TreeMap. The casts make any
   * non-SortKeyNode argument throw ClassCastException.
   */
  class KeyComparator implements Comparator {

    private EvalContext collation = null;

    public KeyComparator(EvalContext env) {
      collation = env;
    }

    public int compareKeys(SortKeyNode key1, SortKeyNode key2) {
      return key1.compareKeys(key2, collation);
    }

    @Override
    public int compare(Object obj1, Object obj2) {
      return this.compareKeys((SortKeyNode)obj1, (SortKeyNode)obj2);
    }
  }

}
