/*
 * Swing table that shows a PropertyTreeModel as rows. An inner TreeTableCellRenderer draws the
 * tree column, and PropertyValue renderer and editor handle value cells. The inner table and this
 * table take selection from one SelectionModelAdapter. setDataModel must be called before init,
 * and init before refreshData, setFilter or setEditorOption, since those use the parts init
 * builds.
 */
package WelveVex;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

class RowTable extends JTable
{
    protected PropertyTreeModel dataModel;

    private PropertyTableModel tableModel;
    private SelectionModelAdapter selectionModel;
    private TreeTableCellRenderer innerTable;
    private PropertyValueRenderer propRenderer;
    private PropertyValue propEditor;

    public RowTable()
    {
    }

    public void setDataModel(PropertyTreeModel model) {
        dataModel = model;
    }

    /**
     * Builds the inner tree renderer on dataModel, so dataModel must already be set. It then
     * shares one SelectionModelAdapter between the inner table and this table, which uses the
     * adapter's list model.
     */
    public void init()
    {
        selectionModel = new SelectionModelAdapter();
        innerTable = new TreeTableCellRenderer(this);
        innerTable.setModel(dataModel);
        innerTable.configure();
        innerTable.setSelectionModel(selectionModel);

        setDefaultRenderer(PropertyTreeModel.class, innerTable);
        setDefaultEditor(PropertyTreeModel.class, new TreeColumnEditor(this));

        // property value
        propRenderer = new PropertyValueRenderer(this);
        this.setDefaultRenderer(PropertyValue.class, propRenderer);
        propEditor = new PropertyValue(this);
        this.setDefaultEditor(PropertyValue.class, propEditor);

        // table model & settings
        tableModel = new PropertyTableModel(this, innerTable);
        this.setModel(tableModel);
        this.setShowGrid(false);
        this.setTableHeader(null);
        this.setSelectionModel(selectionModel.getListModel());
        // Row height grows by one and is then copied to the inner table so tree rows line up with
        // table rows.
        this.setRowHeight(this.getRowHeight() + 1);

        // inner
        innerTable.setRowHeight(this.getRowHeight());
    }

    /**
     * Swing calls updateUI while constructing the table, before init has created the renderers,
     * hence the null checks. After init, both renderers follow look-and-feel changes too.
     */
    @Override
    public void updateUI()
    {
        super.updateUI();

        if (innerTable != null)
            innerTable.updateUI();
        if (propRenderer != null)
            propRenderer.updateUI();
    }

    /**
     * Makes x relative to the left edge of cell (0,0), where the inner table is drawn, and
     * dispatches a copy of the event to it. For example, a click at x=130 with that cell starting
     * at x=10 reaches the inner table at x=120.
     */
    public void dispatchMouseEvent(MouseEvent e)
    {
        // clone mouse event for inner table and fire it
        Rectangle cr = this.getCellRect(0, 0, true);
        MouseEvent me = new MouseEvent(innerTable, e.getID(), e.getWhen(),
            e.getModifiers(), (int)(e.getX() - cr.getX()), e.getY(),
            e.getClickCount(), e.isPopupTrigger());
        innerTable.dispatchEvent(me);
    }

    /**
     * Fires a full data change, then expands the lead selected row when collapse is false or
     * collapses it when true. A lead row of -1 means nothing is selected, and no row changes.
     */
    public void refreshData(boolean collapse)
    {
        if (tableModel != null)
            tableModel.fireTableDataChanged();

        int row = selectionModel.getLeadSelectionRow();
        if (row > -1)
            dataModel.setExpanded(row, !collapse);
    }

    public void setFilter(MessageListener2 hook)
    {
        tableModel.setListener(hook);
    }

    public void setEditorOption(PairVisitor hook)
    {
        propEditor.setVisitor(hook);
    }

    /**
     * The row accessors below pass the row index straight to dataModel.
     */
    public Object getRowValue(int row)
    {
        return dataModel.getValueAt(row);
    }

    public void setRowValue(int row, Object value)
    {
        dataModel.setValueAt(row, value);
    }

    public Object getRowLabel(int row)
    {
        return dataModel.getNodeAt(row);
    }
}
