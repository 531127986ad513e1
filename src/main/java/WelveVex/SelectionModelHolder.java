/*
 * Extends the Swing tree selection model only to hand out its inner list selection model.
 */
package WelveVex;

import javax.swing.ListSelectionModel;
import javax.swing.tree.DefaultTreeSelectionModel;

// Exposes the protected listSelectionModel of DefaultTreeSelectionModel.
class SelectionModelHolder extends DefaultTreeSelectionModel {
   public SelectionModelHolder() { super(); }
   /**
    * Returns the field itself, not a copy.
    */
   public ListSelectionModel getListSelectionModel() {
        return listSelectionModel;
   }
}
