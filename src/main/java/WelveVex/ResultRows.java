/*
 * Collects the CSV fields passed to onText into a vector; each onDone either turns the batch into
 * a column-name index or stores it as a record of the RecordStore's current entry. The name index
 * is built once and shared by every stored record, while each record gets a fresh vector. Errors
 * while storing are kept in lastException and not thrown.
 */
package WelveVex;

import java.util.HashMap;
import java.util.Vector;

public class ResultRows implements CsvCallback {

  protected RecordStore meta;
  protected HashMap columnIndex;
  protected Vector rows;
  private boolean includeNext;
  private boolean genericColumnNames;
  private int rowCounter;
  private String prefix;
  private StringConverter columnNameTransform;
  public DatabaseException lastException;
  protected boolean lowercaseNames = true;

  public ResultRows(RecordStore meta) {
    this(meta, false);
  }

  public ResultRows(RecordStore meta, boolean includeNext) {
    this(meta, includeNext, false, null);
  }

  public ResultRows(RecordStore meta, boolean includeNext, boolean genericColumnNames, String prefix) {
    this.meta = meta;
    this.rows = new Vector();
    rowCounter = 0;
    this.includeNext = includeNext;
    this.genericColumnNames = genericColumnNames;
    this.prefix = prefix;
  }

  public void setLowercaseNames(boolean lowercaseNames) {
    this.lowercaseNames = lowercaseNames;
  }

  public void setColumnNameTransform(StringConverter columnNameTransform) {
    this.columnNameTransform = columnNameTransform;
  }

  @Override
  public void onText(String s) {
    rows.add(s);
  }

  @Override
  public void onDone() {
    // Returns true only on the first call when genericColumnNames is false, so that batch is used
    // as the header and not stored. With generic names, the first batch is both indexed and
    // stored.
    boolean valuesMatchColumns = buildColumnIndex();
    if (!valuesMatchColumns) {
      if (includeNext) {
        rows.add((++rowCounter) + "");
      }
      try {
        Column3 current = meta.getCurrent();
        current.setFlag(true);
        current.setMap(columnIndex);
        current.setVector(rows);
        meta.flush();
      } catch (DatabaseException ex) {
        lastException = ex;
      }
    }
    rows = new Vector();
  }

  protected boolean buildColumnIndex() {
    if (columnIndex == null) {
      columnIndex = new HashMap();
      int i = 0;
      for (Object o : rows) {
        String n = o.toString();
        // Names are lowercased, then transformed, then replaced by generic names, then prefixed:
        // for example "Name" with prefix "t." becomes "t.name", or "t.Col2" at index 2 with
        // generic names. A duplicate name overwrites the earlier index.
        if (lowercaseNames) {
          n = n.toLowerCase();
        }
        if (columnNameTransform != null) {
          n = columnNameTransform.convert(n);
        }
        if (genericColumnNames) {
          n = "Col" + i;
        }
        if (prefix != null) {
          n = prefix + n;
        }
        columnIndex.put(n, i++);
      }
      if (includeNext) {
        columnIndex.put("rows@next", i);
      }
      return !genericColumnNames;
    }
    return false;
  }

  public void setIncludeNext(boolean includeNext) {
    this.includeNext = includeNext;
  }
}
