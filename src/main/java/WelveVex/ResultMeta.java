/*
 * Holds metadata for one result: name, label, type, schema and table as TextBuffers, plus a column
 * count and a row count. Getters return each buffer's string, and setters write into the existing
 * buffer instead of replacing it, so two objects that shared a buffer would see each other's
 * changes.
 */
package WelveVex;

public class ResultMeta implements Cloneable {

    private TextBuffer name = new TextBuffer();
    private TextBuffer label = new TextBuffer();
    private TextBuffer type = new TextBuffer();
    private TextBuffer schema = new TextBuffer();
    private TextBuffer table = new TextBuffer();
    private int columnCount;
    private long rowCount;

    public String getName() {
        return name.getString();
    }

    public String getLabel() {
        return label.getString();
    }
    
    public String getType() {
        return type.getString();
    }

    public String getSchema() {
        return schema.getString();
    }

    public String getTable() {
        return table.getString();
    }

    public int getColumnCount() {
        return columnCount;
    }

    public long getRowCount() {
        return rowCount;
    }

    public void setName(String value) {
        name.setString(value);
    }

    public void setLabel(String value) {
        label.setString(value);
    }

    public void setType(String value) {
        type.setString(value);
    }

    public void setSchema(String value) {
        schema.setString(value);
    }

    public void setTable(String value) {
        table.setString(value);
    }

    public void setColumnCount(int value) {
        columnCount = value;
    }

    public void setRowCount(long value) {
        rowCount = value;
    }

    /**
     * The clone gets its own TextBuffer fields, copied from the original. A setter on either
     * one does not change the other.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies columnCount and rowCount by value, but shares the buffer references
        // until the lines below replace them.
        ResultMeta copy = (ResultMeta) super.clone();
        copy.name = copyOf(name);
        copy.label = copyOf(label);
        copy.type = copyOf(type);
        copy.schema = copyOf(schema);
        copy.table = copyOf(table);
        return copy;
    }

    /**
     * Copies through getString and setString, so the new buffer has the same text and is a
     * separate object from the source.
     */
    private static TextBuffer copyOf(TextBuffer source) {
        TextBuffer copy = new TextBuffer();
        copy.setString(source.getString());
        return copy;
    }
}
