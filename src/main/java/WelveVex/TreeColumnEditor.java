package WelveVex;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Editor of a RowTable's name column. The column is never edited as text: a mouse event on it is
 * handed to the inner tree, which expands or collapses the row.
 */
@SuppressWarnings("serial")
class TreeColumnEditor extends AbstractCellEditor implements TableCellEditor
{
    private final RowTable table;

    public TreeColumnEditor(RowTable table)
    {
        this.table = table;
    }

    @Override
    public boolean isCellEditable(EventObject e)
    {
        if (e instanceof MouseEvent)
            table.dispatchMouseEvent((MouseEvent)e);
        return false;
    }

    public Object getCellEditorValue()
    {
        return null;
    }

    public Component getTableCellEditorComponent(JTable t, Object value,
        boolean isSelected, int row, int column)
    {
        return table.getDefaultRenderer(PropertyTreeModel.class)
            .getTableCellRendererComponent(t, value, true, false, row, column);
    }
}
