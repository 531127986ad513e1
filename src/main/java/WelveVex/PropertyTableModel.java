/*
 * A two-column Swing table model for a property tree: the row count comes from the tree renderer,
 * while values are read and written through the row source. isCellEditable also reports each row
 * it is asked about to the optional listener, as a category or a property name. The name column's
 * value is always null, and only value-column edits reach the row source.
 */
package WelveVex;

import javax.swing.table.AbstractTableModel;

class PropertyTableModel
   extends AbstractTableModel
{
   private static final int COLUMN_NAME  = 0;

   private static final int COLUMN_VALUE = 1;

   /**
    * Supplies row labels and values by row index; its indexes must line up with the tree
    * renderer's rows.
    */
   private RowTable           _PropertySource;

   private TreeTableCellRenderer          _TreeRenderer;

   private MessageListener2 _Listener;

   public PropertyTableModel(
         RowTable propertySource,
         TreeTableCellRenderer treeRenderer)
   {
      this._PropertySource = propertySource;
      this._TreeRenderer   = treeRenderer;
   }

   public void setListener(
         MessageListener2 listener)
   {
      this._Listener = listener;
   }

   @Override
   public int getRowCount()
   {
      // The row count follows the renderer rather than the row source, so the two must agree on
      // what each row index means.
      return _TreeRenderer.getRowCount();
   }

   @Override
   public int getColumnCount()
   {
      return 2;
   }

   @Override
   public String getColumnName(int columnIndex)
   {
      if (columnIndex == COLUMN_NAME)
         return "Property Name";
      else
         return "Property Value";
   }

   @Override
   public Class getColumnClass(int columnIndex)
   {
      // The name column reports the tree model class, which lets the table choose a tree-aware
      // renderer for it.
      if (columnIndex == COLUMN_NAME)
         return PropertyTreeModel.class;
      else
         return PropertyValue.class;

   }

   @Override
   public boolean isCellEditable(int rowIndex,
         int columnIndex)
   {
      Object          rowData;

      boolean         isCategory;

      String          propName;

      rowData = _PropertySource.getRowLabel(rowIndex);

      if (rowData == null)
         return false;

      // A label that is neither node type keeps these defaults: it is treated as a property with
      // an empty name.
      isCategory = false;
      propName   = "";

      if (rowData instanceof PropertyTreeModel.PropertyNode)
      {
         propName   = String.valueOf(((PropertyTreeModel.PropertyNode)rowData).key);
         isCategory = false;
      }
      else if (rowData instanceof PropertyTreeModel.CategoryNode)
      {
         propName   = ((PropertyTreeModel.CategoryNode)rowData).name;
         isCategory = true;
      }

      // A side effect of the editability check: the listener hears about the row each time the
      // table asks.
      if (_Listener != null)
         _Listener.report(isCategory, propName);

      // Category rows may only edit their name cell; property rows may only edit their value cell.
      return isCategory ? columnIndex == COLUMN_NAME : columnIndex == COLUMN_VALUE;
   }

   @Override
   public Object getValueAt(int rowIndex,
         int columnIndex)
   {
      if (columnIndex == COLUMN_VALUE)
         return _PropertySource.getRowValue(rowIndex);

      // The name column has no value of its own here.
      return null;
   }

   @Override
   public void setValueAt(Object value,
         int rowIndex,
         int columnIndex)
   {
      if (columnIndex == COLUMN_VALUE)
         _PropertySource.setRowValue(rowIndex, value);
   }
}
