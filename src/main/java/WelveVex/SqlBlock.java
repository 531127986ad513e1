/*
 * Holds a block name and three vectors. The getters return the fields themselves, so callers that
 * change the returned vectors change this object.
 */
package WelveVex;

import java.util.Vector;

class SqlBlock extends AbstractOptions
{
    private String name;
    private Vector entries;
    private Vector columns;
    private Vector keys;

    public SqlBlock()
    {
        this.name = "";
        this.entries = new Vector();
        this.columns = new Vector();
        this.keys = new Vector();
    }

    public SqlBlock(String name)
    {
        this.name = "";
        this.entries = new Vector();
        this.columns = new Vector();
        this.keys = new Vector();
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public Vector getEntries() {
        return this.entries;
    }

    public Vector getColumns() {
        return this.columns;
    }

    public Vector getKeys() {
        return this.keys;
    }

    public void addEntry(EncodedValueSet entry) {
        this.columns.add(entry);
    }

    public void addColumn(String value) {
        this.keys.add(value);
    }
}
