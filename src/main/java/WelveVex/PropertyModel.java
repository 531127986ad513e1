package WelveVex;

/**
 * The connection dialog's property tree: each item keeps its property name as its key, so a row
 * can be found by property name and its value replaced as it is, without the display unescaping
 * of setValueAt.
 */
class PropertyModel extends PropertyTreeModel {

  /**
   * Items with choices are marked as masked, and sensitive items as secret.
   */
  public void addProperty(String group, String name, String propertyName, Object value, Object choicesOrDefault, boolean hasChoices, boolean sensitive) {
    addItem(group, name, value, propertyName, hasChoices, sensitive);
  }

  /**
   * The row of the visible item whose key is the property name, or -1.
   */
  public int indexOf(Object propertyName) {
    for (int row = 0; ; row++) {
      Object node = getNodeAt(row);
      if (node == null) {
        return -1;
      }
      if (node instanceof PropertyNode && propertyName != null && propertyName.equals(((PropertyNode)node).key)) {
        return row;
      }
    }
  }

  public void updateValue(int row, Object value) {
    Object node = getNodeAt(row);
    if (node instanceof PropertyNode) {
      ((PropertyNode)node).value = value;
    }
  }
}
