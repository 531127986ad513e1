package WelveVex;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * The inner tree of a RowTable: it renders the name column, one tree row per table row. The tree
 * is as tall as the table and each cell paints it shifted up to the row being drawn.
 */
class TreeTableCellRenderer extends JTree implements TableCellRenderer
{
    private final RowTable table;

    /** The table row whose cell is being painted. */
    private int visibleRow;

    public TreeTableCellRenderer(RowTable table)
    {
        this.table = table;
    }

    /**
     * The categories are the top rows: the root stays hidden and the categories get handles. They
     * start expanded, as the model counts their items, and each expand or collapse is handed to the
     * model and the table so their rows stay those of the tree.
     */
    public void configure()
    {
        setRootVisible(false);
        setShowsRootHandles(true);
        for (int row = getRowCount() - 1; row >= 0; row--)
            expandRow(row);
        addTreeExpansionListener(new TreeExpansionListener() {
            public void treeExpanded(TreeExpansionEvent e) { toggled(e, false); }
            public void treeCollapsed(TreeExpansionEvent e) { toggled(e, true); }
        });
    }

    // The model's flag is set when a category's items are hidden (see PropertyTreeModel.getNodeAt).
    private void toggled(TreeExpansionEvent e, boolean collapsed)
    {
        table.dataModel.setExpanded(getRowForPath(e.getPath()), collapsed);
        ((AbstractTableModel)table.getModel()).fireTableDataChanged();
    }

    @Override
    public void setBounds(int x, int y, int w, int h)
    {
        super.setBounds(x, 0, w, table.getHeight());
    }

    @Override
    public void paint(Graphics g)
    {
        g.translate(0, -visibleRow * getRowHeight());
        super.paint(g);
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
        boolean isSelected, boolean hasFocus, int row, int column)
    {
        setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        visibleRow = row;
        return this;
    }
}
