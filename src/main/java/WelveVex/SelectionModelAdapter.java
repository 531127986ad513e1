package WelveVex;

import javax.swing.ListSelectionModel;
import javax.swing.tree.DefaultTreeSelectionModel;

/**
 * One selection shared by a RowTable and its inner tree: the tree uses this model and the table
 * uses its list selection model.
 */
@SuppressWarnings("serial")
class SelectionModelAdapter extends DefaultTreeSelectionModel
{
    public SelectionModelAdapter()
    {
        setSelectionMode(SINGLE_TREE_SELECTION);
        listSelectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    /** The list selection model that the table shares. */
    public ListSelectionModel getListModel()
    {
        return listSelectionModel;
    }

    /**
     * Rows selected in the table are set on the list model directly, so its lead row counts first;
     * -1 when nothing is selected.
     */
    @Override
    public int getLeadSelectionRow()
    {
        if (listSelectionModel.isSelectionEmpty())
            return super.getLeadSelectionRow();
        return listSelectionModel.getLeadSelectionIndex();
    }
}
