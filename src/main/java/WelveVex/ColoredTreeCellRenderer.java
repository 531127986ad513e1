/*
 * Tree cell renderer that picks colors by what the RowTable holds for each row. Category rows get
 * the tree's text color on light gray whether selected or not, so selection shows no highlight.
 * Other rows use the tree's colors, and the look-and-feel's table selection colors when selected.
 */
package WelveVex;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;

class ColoredTreeCellRenderer extends DefaultTreeCellRenderer
{
	public RowTable model;

	ColoredTreeCellRenderer(final RowTable model) {
		this.model = model;
	}

	@Override
	public Component getTreeCellRendererComponent(final JTree tree, final Object o, final boolean selected, final boolean expanded,
			final boolean leaf, final int row, final boolean hasFocus) {
		// Each branch sets all four colors because one renderer serves every row, and super reads
		// them when building the component.
		if (this.model.getRowLabel(row) instanceof PropertyTreeModel.CategoryNode) {
			this.setTextSelectionColor(tree.getForeground());
			this.setTextNonSelectionColor(tree.getForeground());
			this.setBackgroundSelectionColor(new Color(245, 245, 245));
			this.setBackgroundNonSelectionColor(new Color(245, 245, 245));
		}
		else {
			this.setTextNonSelectionColor(tree.getForeground());
			this.setBackgroundNonSelectionColor(tree.getBackground());
			this.setTextSelectionColor(UIManager.getColor("Table.selectionForeground"));
			this.setBackgroundSelectionColor(UIManager.getColor("Table.selectionBackground"));
		}
		return super.getTreeCellRendererComponent(tree, o, selected, expanded, leaf, row, hasFocus);
	}
}
