package WelveVex;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the value column of a RowTable: the property's value as text, and nothing on category
 * rows.
 */
@SuppressWarnings("serial")
class PropertyValueRenderer extends DefaultTableCellRenderer
{
    private final RowTable table;

    public PropertyValueRenderer(RowTable table)
    {
        this.table = table;
    }

    @Override
    public Component getTableCellRendererComponent(JTable t, Object value,
        boolean isSelected, boolean hasFocus, int row, int column)
    {
        if (table.getRowLabel(row) instanceof PropertyTreeModel.CategoryNode)
            value = null;
        return super.getTableCellRendererComponent(t, value, isSelected, hasFocus, row, column);
    }
}
