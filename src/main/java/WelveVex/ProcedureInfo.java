package WelveVex;

/**
 * Column-style metadata record. Text fields are held in TextBuffers.
 */
public class ProcedureInfo {
    private TextBuffer catalog = new TextBuffer();
    private TextBuffer schema = new TextBuffer();
    private TextBuffer table = new TextBuffer();
    private TextBuffer column = new TextBuffer();
    private TextBuffer remarks = new TextBuffer();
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
     * one change the other. Because the class does not implement Cloneable, Object.clone throws
     * CloneNotSupportedException.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
