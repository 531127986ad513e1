package WelveVex;

import java.util.Vector;

/**
 * An ordered list of components: the components of one repetition of an element, or the
 * subcomponents of one component.
 */
public class ComponentList {
    private Vector rows = new Vector();

    public int rowCount() {
        return rows.size();
    }

    public DocumentNode getRow(int index) {
        return (DocumentNode) rows.get(index);
    }

    public void addRow(DocumentNode row) {
        rows.add(row);
    }

    public void setRow(DocumentNode row, int index) {
        rows.set(index, row);
    }
}
