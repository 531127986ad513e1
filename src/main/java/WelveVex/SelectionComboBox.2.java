package WelveVex;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * Starts with no selection, and tells the listener only when a non-null item is chosen.
 */
class SelectionComboBox extends JComboBox {
  public int mode;
  
  private ComboSelectionHandler listener;
  
  public SelectionComboBox(int mode, String[] items) {
    this.mode = mode;
    setItems(items);
  }
  
  public void setListener(ComboSelectionHandler listener) {
    this.listener = listener;
  }
  
  public String getSelectedValue() {
    return (String)getSelectedItem();
  }
  
  private void setItems(String[] items) {
    setEditable(false);
    setBackground(Color.WHITE);
    DefaultComboBoxModel defaultComboBoxModel = new DefaultComboBoxModel<>();
    for (String item : items)
      defaultComboBoxModel.addElement(item); 
    setModel(defaultComboBoxModel);
    // With the selection cleared, the box shows blank until the user picks something.
    setSelectedItem(null);
    addActionListener(new SelectionListener());
  }
  
  private void notifyListener() {
    // Action events for a null selection, such as the initial clear, are not passed on.
    if (getSelectedItem() == null)
      return; 
    if (this.listener != null)
      this.listener.selectionChanged(this); 
  }
  
  class SelectionListener implements ActionListener {
    @Override
    public void actionPerformed(ActionEvent event) {
      SelectionComboBox.this.notifyListener();
    }
  }
}
