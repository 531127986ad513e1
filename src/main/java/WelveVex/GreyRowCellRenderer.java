/*
 * Cell renderer that paints rows whose DualViewTable object is a PropertyTreeModel.CategoryNode
 * light grey and shows them unselected; other rows take the table's background.
 */
package WelveVex;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders header rows with a grey background.
 */
class GreyRowCellRenderer
extends DefaultTableCellRenderer
{
    private DualViewTable viewTable;
    
    public GreyRowCellRenderer(DualViewTable dvt)
    {
        this.viewTable = dvt;
    }
    
    
    @Override
    public Component getTableCellRendererComponent(
                final JTable table,
                final Object value,
                boolean isSelected,
                final boolean hasFocus,
                final int row,
                final int column)
    {
        // The background is set on both branches because DefaultTableCellRenderer reuses one
        // component for all cells; without the else branch, grey would carry into the next row
        // painted.
        Object oo = this.viewTable.getRowAt(row);
        if(oo instanceof PropertyTreeModel.CategoryNode)
        {
            this.setBackground(new Color(245,245,245)); 
            // Clearing isSelected before the super call keeps selection colours off category rows.
            isSelected = false;
        }
        else
        {
            this.setBackground(table.getBackground());
        }
        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }
}
