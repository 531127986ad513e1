package WelveVex;

/**
 * The connection dialog's property table: a RowTable over a PropertyModel whose row reports and
 * edited values go to the dialog.
 */
class DualViewTable extends RowTable
{
    public void initialize()
    {
        init();
    }

    public void setRowFilter(StatusListener6 hook)
    {
        setFilter(hook::report);
    }

    public void setHeaderModel(KeyValueConsumer hook)
    {
        setEditorOption(hook::accept);
    }

    public void setDataAt(int row, Object value)
    {
        ((PropertyModel)dataModel).updateValue(row, value);
        repaint();
    }

    public void selectRow(int row)
    {
        changeSelection(row, 0, false, false);
    }

    /** The tree node shown at the row: a category or a property. */
    public Object getRowAt(int row)
    {
        return dataModel.getNodeAt(row);
    }
}
