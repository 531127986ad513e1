/*
 * Mutable filter settings: three text filters held in TextBuffer objects, a read-only flag and
 * three integer bounds, all zero, false or empty after reset. The getters and setters read and
 * write the buffers' text, and clone gives each copy its own buffers.
 */
package WelveVex;

public class FilterSpec implements Cloneable {
    private boolean readOnly;
    private TextBuffer nameFilter;
    private TextBuffer typeFilter;
    private TextBuffer columnFilter;
    private int minimum;
    private int maximum;
    private int precision;

    public FilterSpec() {
        // The buffers must exist before reset runs, because reset clears them.
        this.nameFilter = new TextBuffer();
        this.typeFilter = new TextBuffer();
        this.columnFilter = new TextBuffer();
        this.reset();
    }

    public void reset() {
        this.readOnly = false;
        this.minimum = 0;
        this.maximum = 0;
        this.precision = 0;
        this.nameFilter.clear();
        this.typeFilter.clear();
        this.columnFilter.clear();
    }

    public boolean isReadOnly() {
        return this.readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public String getNameFilter() {
        return this.nameFilter.getText();
    }

    public void setNameFilter(String nameFilter) {
        this.nameFilter.setText(nameFilter);
    }

    public String getTypeFilter() {
        return this.typeFilter.getText();
    }

    public void setTypeFilter(String typeFilter) {
        this.typeFilter.setText(typeFilter);
    }

    public String getColumnFilter() {
        return this.columnFilter.getText();
    }

    public void setColumnFilter(String columnFilter) {
        this.columnFilter.setText(columnFilter);
    }

    public int getMinimum() {
        return this.minimum;
    }

    public void setMinimum(int minimum) {
        this.minimum = minimum;
    }

    public int getMaximum() {
        return this.maximum;
    }

    public void setMaximum(int maximum) {
        this.maximum = maximum;
    }

    public int getPrecision() {
        return this.precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies the flag and the integers but would leave the copy sharing the three
        // buffers. Fresh buffers with copied text keep a later setText on one object from changing
        // the other.
        FilterSpec copy = (FilterSpec) super.clone();
        copy.nameFilter = new TextBuffer();
        copy.nameFilter.setText(this.nameFilter.getText());
        copy.typeFilter = new TextBuffer();
        copy.typeFilter.setText(this.typeFilter.getText());
        copy.columnFilter = new TextBuffer();
        copy.columnFilter.setText(this.columnFilter.getText());
        return copy;
    }
}
