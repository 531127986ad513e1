/*
 * Presents an optional text value as a cursor with at most one row: next() yields that row once,
 * and every column reads the text parsed as an integer. The column list comes from QueryStats,
 * keeping only the fields it reports as case-sensitive.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.List;

public class ResultRow extends ForwardingCursor {

    private int type;
    private ColumnInfo2[] columns;
    private String text;
    private int position;

    public ResultRow(int type) throws DatabaseException {
        this(type, null, null);
    }

    public ResultRow(int type, QueryStats stats, String text) throws DatabaseException {
        this.type = type;
        List<ColumnInfo2> fields = new ArrayList<ColumnInfo2>();
        if (stats != null) {
            for (int i = 0; i < stats.getFieldCount(); i++) {
                if (stats.isCaseSensitive(i))
                    fields.add(stats.getField(i));
            }
        }
        // With null stats the array is empty, so getColumnCount returns 0.
        this.columns = fields.toArray(new ColumnInfo2[fields.size()]);
        this.text = text;
        // -1 means before the first row; the first next() moves it to 0.
        this.position = -1;
    }

    @Override
    public boolean isNull() throws Exception {
        return false;
    }

    @Override
    public boolean next() throws Exception {
        // The post-increment compares the old value, so the first call sees -1 < 0 and returns
        // true, and later calls see 0 or more and return false; with null text there is no row at
        // all.
        if (text != null && position++ < 0)
            return true;
        return false;
    }

    @Override
    public boolean wasNull(int pos) throws Exception {
        return false;
    }

    @Override
    public void close() throws Exception {
    }

    @Override
    public ColumnInfo2[] getColumns() throws Exception {
        return columns;
    }

    @Override
    public Object getValue(int columnIndex) throws Exception {
        // Every column index yields the same parsed value.
        if (text != null)
            return StringUtil2.parseInt(text, 0);
        return null;
    }

    @Override
    public Object getValueOfType(int columnIndex, int columnType) throws Exception {
        return getValue(columnIndex);
    }

    @Override
    public int getColumnCount() {
        return columns.length;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void setOptions(RowHandler2 handler) {
    }

    public String getString() {
        return text;
    }
}
