/*
 * Holds a named set of rows in one of two forms: a Vector of MetadataTable rows read by index, or
 * a ResultSet2 cursor read forward with next(). The constructor chosen sets the form, and
 * isStreaming is true only when rows is null and a cursor is set. getString picks the form by row
 * number, where -1 means the cursor's current row, and turns each value into its wire string by
 * column type. close releases the cursor and clears the arrays, and afterwards getRowCount reports
 * 0.
 */
package WelveVex;

import java.util.Date;
import java.util.Vector;

class RowSet extends AbstractPlaceholder {
    private FieldDescriptor[] columns;
    private Vector rows;
    private boolean streamMode;
    private String name;
    private boolean closed = false;
    private ResultSet2 cursor;

    public RowSet(String name, FieldDescriptor[] cols) {
        this.name = name;
        this.columns = cols;
        this.rows = new Vector();
        streamMode = false;
    }

    /**
     * The set starts with exactly one row.
     */
    public RowSet(String name, FieldDescriptor[] cols, MetadataTable row) {
        this.name = name;
        this.columns = cols;
        this.rows = new Vector();
        rows.add(row);
        streamMode = false;
    }

    /**
     * The caller's Vector is kept as is, so later changes to it show through getRows and
     * getString.
     */
    public RowSet(String name, FieldDescriptor[] cols, Vector rows) {
        this.name = name;
        this.columns = cols;
        this.rows = rows;
        streamMode = false;
    }

    /**
     * The flag sets closed directly; this set has no name and reads from the cursor.
     */
    public RowSet(boolean nothing, FieldDescriptor[] columns, ResultSet2 cursor) {
        this.name = null;
        this.closed = nothing;
        this.columns = columns;
        this.rows = null;
        this.cursor = cursor;
        streamMode = false;
    }

    public RowSet(String name, FieldDescriptor[] cols, ResultSet2 cursor) {
        this.name = name;
        this.columns = cols;
        this.rows = null;
        this.cursor = cursor;
        streamMode = false;
    }

    public ResultSet2 getCursor() {
        return cursor;
    }

    /**
     * Errors from closing the cursor are swallowed, so the fields are still cleared and closed is
     * still set.
     */
    public void close() {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception ignore) {
            }
        }

        this.columns = null;
        this.rows = null;
        this.cursor = null;
        this.closed = true;
    }

    public boolean isStreaming() {
        return rows == null && cursor != null;
    }

    /**
     * A set that is not streaming has no cursor to move, so next returns false at once.
     */
    public boolean next() throws Exception {
        if (isStreaming()) {
            return cursor.next();
        }

        return false;
    }

    public String getName() {
        return name;
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean isStreamMode() {
        return streamMode;
    }

    public void setStreamMode(boolean streamMode) {
        this.streamMode = streamMode;
    }

    public int getColumnCount() {
        return columns.length;
    }

    /**
     * Returns 0 for streaming sets and after close, since rows is null in both cases.
     */
    public int getRowCount() {
        if (this.rows == null) {
            return 0;
        }

        return this.rows.size();
    }

    /**
     * Reads from the cursor directly, without the stream and range checks that getString makes.
     */
    public Object getObject(int idx) throws Exception {
        return cursor.getObject(idx);
    }

    public Vector getRows() {
        return this.rows;
    }

    public FieldDescriptor getColumn(int index) {
        return this.columns[index];
    }

    public String getString(int row, int col) throws ProtocolException {
        // Row -1 reads from the streaming cursor.
        if (row == -1) {
            return getStreamString(col);
        }

        return getCellString(row, col, true);
    }

    private String getStreamString(int col) throws ProtocolException {
        if (!isStreaming()) {
            throw new ProtocolException(3, MessageCatalog.format("The stream mode is expected."));
        }

        // Columns at or past getColumnCount are rejected before the cursor is read.
        if (col < -1 || col >= getColumnCount()) {
            throw new ProtocolException(3, MessageCatalog.format("The index '{0}' is out of range.", Integer.valueOf(col)));
        }

        try {
            FieldDescriptor column = columns[col];
            int type = column.getType();
            String val;

            // Types 0x7, 0xa, 0xb and 0xc go through formatDateTime; every other type is read as a
            // string and converted by MysqlTypes.toWireString.
            switch (type) {
                case 0x7:
                case 0xa:
                case 0xb:
                case 0xc:
                    return formatDateTime(type, readObject(cursor, col));
                default:
                    val = MysqlTypes.toWireString(column.getType(), readString(cursor, col));
                    break;
            }

            return val;
        } catch (Exception ex) {
            throw new ProtocolException(3, StringUtil2.getErrorMessage(ex));
        }
    }

    private String getCellString(int row, int col, boolean string) throws ProtocolException {
        // Bad indexes raise ProtocolException code 3, with the rejected index in the message.
        if (row < -1 || row >= getRowCount()) {
            throw new ProtocolException(3, MessageCatalog.format("The index '{0}' is out of range.", Integer.valueOf(row)));
        }

        if (col < -1 || col >= getColumnCount()) {
            throw new ProtocolException(3, MessageCatalog.format("The index '{0}' is out of range.", Integer.valueOf(col)));
        }

        // Each row is cast to MetadataTable, so the Vector must hold only MetadataTable objects or
        // null.
        MetadataTable mts = (MetadataTable) rows.get(row);
        FieldDescriptor asCol = columns[col];

        if (mts == null || asCol == null) {
            return null;
        }

        try {
            String value;

            // A cell is looked up by the column's name, not by its position.
            value = mts.getRaw(asCol.getName());

            // Passing false returns the raw text; getString, the only caller, always passes true.
            if (string == false) {
                return value;
            }

            return MysqlTypes.toWireString(asCol.getType(), value);
        } catch (DatabaseException exc) {
            return null;
        }
    }

    private static Object readObject(ResultSet2 con, int col) throws Exception {
        return con.getObject(col);
    }

    private static String readString(ResultSet2 con, int col) throws Exception {
        // Asks the cursor for the value with type code 0xC and casts it to String, so a value that
        // is not a String fails the cast.
        return (String) con.getValue(col, 0xC);
    }

    private static String toStringOr(Object val, String dflt) {
        if (val == null) {
            return dflt;
        }

        return val.toString();
    }

    /**
     * Accepts a DateTimeValue or a java.util.Date and gives null for null or any other type. Type
     * 10 keeps only the date, type 11 only the time, and types 7 and 12 fall to the full
     * date-and-time pattern.
     */
    private static String formatDateTime(int type, Object val) {
        if (val == null) {
            return null;
        }

        DateTimeValue ts;

        if (val instanceof DateTimeValue) {
            ts = (DateTimeValue) val;
        } else if (val instanceof Date) {
            ts = new DateTimeValue((Date) val);
        } else {
            return null;
        }

        switch (type) {
            case 10:
                // Date.
                return ValueConverter2.template.formatValueWithPattern(ts, "yyyy-MM-dd");

            case 11:
                // Time.
                return ValueConverter2.template.formatValueWithPattern(ts, "HH:mm:ss");

            default:
                // Other.
                return ValueConverter2.template.formatValueWithPattern(ts, "yyyy-MM-dd HH:mm:ss");
        }
    }
}
