package WelveVex;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

/**
 * Editor of a RowTable's value column: a text field. When an edit is committed the visitor, if
 * any, gets the property's name and its new value.
 */
@SuppressWarnings("serial")
class PropertyValue extends DefaultCellEditor
{
    private final RowTable table;
    private PairVisitor visitor;

    public PropertyValue(RowTable table)
    {
        super(new JTextField());
        this.table = table;
    }

    public void setVisitor(PairVisitor visitor)
    {
        this.visitor = visitor;
    }

    @Override
    public boolean stopCellEditing()
    {
        int row = table.getEditingRow();
        Object value = getCellEditorValue();
        if (!super.stopCellEditing())
            return false;
        Object label = row < 0 ? null : table.getRowLabel(row);
        if (visitor != null && label instanceof PropertyTreeModel.PropertyNode)
            visitor.visitPair(String.valueOf(((PropertyTreeModel.PropertyNode)label).key),
                value == null ? null : value.toString());
        return true;
    }
}
