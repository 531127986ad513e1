/*
 * Presents a two-column property grid to a Swing table. The row count comes from the tree
 * renderer, while each row's object and value come from the DualViewTable by the same row index.
 * Only the value column carries data in either direction: getValueAt gives null for the name
 * column, and setValueAt ignores writes to it. Every editability query also reports the row's kind
 * and name to the optional edit listener.
 */
package WelveVex;

import javax.swing.table.AbstractTableModel;

class PropertyTableModel2
        extends AbstractTableModel
{

    // These constants are used to specify the columns of the property table.
    private static final int NAME_COLUMN = 0;
    private static final int VALUE_COLUMN = 1;
    private DualViewTable properties;
    private TreeTableCellRenderer treeRenderer;
    private StatusListener6 editListener;    

    public PropertyTableModel2(DualViewTable tableToDisplay, TreeTableCellRenderer treeRenderer)
    {
        this.properties = tableToDisplay;
        this.treeRenderer = treeRenderer;
    }
    
    public void setEditListener(StatusListener6 listener)
    {
        this.editListener = listener;
    }

    public int getRowCount()
    {
        return treeRenderer.getRowCount();
    }

    public int getColumnCount()
    {
        return 2;
    }

    /**
     * Any column other than 0 is given the value column's heading.
     */
    public String getColumnName(int column)
    {
        if (column == NAME_COLUMN)
        {
            return "Property Name";
        }
        else
        {
            return "Property Value";
        }
    }

    public Class getColumnClass(int column)
    {
        if (column == NAME_COLUMN)
        {
            return PropertyModel.class;
        }
        else
        {
            return PropertyValue.class;
        }
    }

    /**
     * Category rows are editable only in the name column, and every other non-null row only in the
     * value column; for example, a PropertyNode row answers true for column 1 and false for column
     * 0. Rows of neither kind report false with an empty description. A null row returns false
     * without notifying the listener.
     */
    public boolean isCellEditable(int row, int column)
    {
        Object item = properties.getRowAt(row);

        if (item == null)
        {
            return false;
        }
        else
        {
            boolean editable = false;
            String description = "";

            if (item instanceof PropertyModel.PropertyNode)
            {
                editable = false;
                description = ((PropertyModel.PropertyNode) item).name;
            }
            else if (item instanceof PropertyModel.CategoryNode)
            {
                editable = true;
                description = ((PropertyModel.CategoryNode) item).name;
            }

            if (this.editListener != null)
                editListener.report(editable, description);

            return (editable) ? (column == NAME_COLUMN) : (column == VALUE_COLUMN);
        }
    }

    /**
     * The name column deliberately yields null, so only the value column is read from the
     * DualViewTable.
     */
    public Object getValueAt(int row, int column)
    {
        if (column == VALUE_COLUMN)
        {
            return properties.getRowValue(row);
        }
        else
        {
            return null;
        }
    }

    public void setValueAt(Object value, int row, int column)
    {
        if (column == VALUE_COLUMN)
        {
            properties.setDataAt(row, value);
        }
    }
}
