/*
 * Mutable record of catalog, schema, table, column and remarks text plus an int type, and a second
 * group of version, URL, creator, comments, creation and size values. Each text value lives in a
 * TextBuffer allocated with the object. Getters read that buffer's text, and setters set its text
 * without reassigning the field.
 */
package WelveVex;

public class ProcedureInfo implements Cloneable {
    private TextBuffer catalog = new TextBuffer();
    private TextBuffer schema = new TextBuffer();
    private TextBuffer table = new TextBuffer();
    private TextBuffer column = new TextBuffer();
    private TextBuffer remarks = new TextBuffer();
    /**
     * Starts at 0; setType stores any int without checking it.
     */
    private int type = 0;

    public String getCatalog() {
        return this.catalog.getText();
    }

    public String getSchema() {
        return this.schema.getText();
    }

    public String getTable() {
        return this.table.getText();
    }

    public String getColumn() {
        return this.column.getText();
    }

    public String getRemarks() {
        return this.remarks.getText();
    }

    public int getType() {
        return this.type;
    }

    public void setCatalog(String catalog) {
        // The field keeps the same TextBuffer; only its text is set. The other text setters work
        // the same way.
        this.catalog.setText(catalog);
    }

    public void setSchema(String schema) {
        this.schema.setText(schema);
    }

    public void setTable(String table) {
        this.table.setText(table);
    }

    public void setColumn(String column) {
        this.column.setText(column);
    }

    public void setRemarks(String remarks) {
        this.remarks.setText(remarks);
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Object.clone is shallow, so a clone shares its TextBuffers with the original, and setters on
     * one change the other.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    // A document version, as the document library client lists it.
    private TextBuffer version = new TextBuffer();
    private TextBuffer url = new TextBuffer();
    private TextBuffer createdBy = new TextBuffer();
    private TextBuffer comments = new TextBuffer();
    private TextBuffer created = new TextBuffer();
    /**
     * Starts at 0; like type, it is a primitive, so a clone gets its own copy of the value, unlike
     * the shared TextBuffer fields.
     */
    private long size = 0L;

    public String getVersion() {
        return version.getText();
    }

    public void setVersion(String value) {
        version.setText(value);
    }

    public String getUrl() {
        return url.getText();
    }

    public void setUrl(String value) {
        url.setText(value);
    }

    public String getCreatedBy() {
        return createdBy.getText();
    }

    public void setCreatedBy(String value) {
        createdBy.setText(value);
    }

    public String getComments() {
        return comments.getText();
    }

    public void setComments(String value) {
        comments.setText(value);
    }

    public String getCreated() {
        return created.getText();
    }

    public void setCreated(String value) {
        created.setText(value);
    }

    public long getSize() {
        return size;
    }

    public void setSize(long value) {
        size = value;
    }
}
