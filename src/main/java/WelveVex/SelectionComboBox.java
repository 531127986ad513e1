package WelveVex;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * A non-editable combo box that notifies a handler when an item is selected.
 */
class SelectionComboBox extends JComboBox {

    /**
     * The component mode.
     */
    public int mode;

    private SelectionHandler handler;

    /**
     * Initializes a new instance of the SelectionComboBox class.
     *
     * @param mode The mode to use.
     * @param values The values to use.
     */
    public SelectionComboBox(int mode, String[] values) {
        this.mode = mode;
        initItems(values);
    }

    /**
     * Sets the event handler for the selection notification.
     *
     * @param value An instance of the SelectionHandler interface.
     */
    public void setSelectionHandler(SelectionHandler value) {
        handler = value;
    }

    /**
     * Gets the selected value of the current selection.
     *
     * @return The selected value or null if no value is selected.
     */
    public String getSelectedValue() {
        // The cast assumes the model holds only the strings added by initItems.
        return (String)getSelectedItem();
    }

    private void initItems(String[] values) {
        setEditable(false);
        setBackground(Color.WHITE);

        DefaultComboBoxModel model = new DefaultComboBoxModel();
        // Throws NullPointerException if values is null; an empty array gives an empty list with
        // nothing selected.
        for (String value : values) {
             model.addElement(value);
        }

        setModel(model);
        // Starts with no selection. This happens before the listener is attached, so clearing it
        // here notifies no one.
        setSelectedItem(null);

        // Attached last, so filling the model does not reach the handler.
        addActionListener(new SelectionListener());
    }

    private void notifyHandler() {
        // Events that leave nothing selected are ignored, and so is every event before a handler
        // is set.
        if (getSelectedItem() != null && handler != null) {
            handler.selectionChanged(this);
        }
    }

    class SelectionListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent evt) {
            notifyHandler();
        }
    }
}
