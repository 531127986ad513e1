package WelveVex;

/**
 * Notified by a SelectionComboBox when the user selects an item.
 */
interface SelectionHandler {
    public void selectionChanged(SelectionComboBox source);
}
