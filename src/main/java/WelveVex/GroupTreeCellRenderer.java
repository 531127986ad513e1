package WelveVex;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Customizes grid tree row cell rendering.
 */
class GroupTreeCellRenderer extends DefaultTreeCellRenderer {
  /**
   * Model supplying the rows.
   */
  public DualViewTable model;

  /**
   * Creates a new instance.
   */
  GroupTreeCellRenderer(DualViewTable model) {
    this.model = model;
  }

  /**
   * Called on repaint; returns renderer component.
   */
  @Override
  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
    // The row index is looked up in the model rather than read from value, so the tree and the
    // model must agree on row order.
    Object nodeValue = model.getRowAt(row);

    // Category rows get a fixed light grey background whether or not they are selected, so
    // selection does not show on them.
    if (nodeValue instanceof PropertyTreeModel.CategoryNode) {
        Color bckg = new Color(245, 245, 245);
        setTextSelectionColor(tree.getForeground());    
        setTextNonSelectionColor(tree.getForeground());
        setBackgroundSelectionColor(bckg);              
        setBackgroundNonSelectionColor(bckg);
    } else {      
        setTextNonSelectionColor(tree.getForeground());
        setBackgroundNonSelectionColor(tree.getBackground());
        setTextSelectionColor(UIManager.getColor("Table.selectionForeground"));
        setBackgroundSelectionColor(UIManager.getColor("Table.selectionBackground"));
    }

    // Colours are set first because the superclass reads them when it configures the component.
    return super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
  }
}
