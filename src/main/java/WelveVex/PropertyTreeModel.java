/*
 * Backs a property editor as a three-level tree of root, categories and property entries, and also
 * exposes the same entries as numbered rows. addItem groups entries by category, and the TreeModel
 * methods serve the tree view. getNodeAt, getValueAt and setValueAt map row numbers onto
 * categories and items, escaping strings on the way out, unescaping them on the way in, and
 * masking secret values.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

class PropertyTreeModel implements TreeModel {

  public class CategoryNode {
    public final String name;
    public List<PropertyNode> items;
    /**
     * Read by getNodeAt: a category's items are numbered as rows only while this is false.
     */
    public boolean expanded;

    public CategoryNode(String name) {
      super();
      this.name = name;
      this.items = new ArrayList<PropertyNode>();
      this.expanded = false;
    }

    @Override
    public String toString() {
      return name;
    }
  }

  public class PropertyNode {
    public final String name;
    public Object value;
    public final Object key;
    public final boolean masked;
    public final boolean secret;
 
    public PropertyNode(String name, Object value, Object key, boolean masked, boolean secret) {
      super();
      this.name = name;
      this.value = value;
      this.key = key;
      this.masked = masked;
      this.secret = secret;
    }

    @Override
    public String toString() {
      return name;
    }
  }

  class RootNode {
    public List<CategoryNode> categories = new ArrayList<CategoryNode>();
  }

  private RootNode root;
  private EventListenerList listeners = new EventListenerList();

  public PropertyTreeModel() {
    super();
    root = new RootNode();
  }

  /**
   * Categories are matched ignoring case; a new category is appended only when none matches, and
   * items keep their insertion order.
   */
  public void addItem(String categoryName, String name, Object value, Object key, boolean masked, boolean secret) {
    CategoryNode nodeToUse = null;
    for (CategoryNode category : root.categories) {
      if (categoryName.equalsIgnoreCase(category.name)) {
        nodeToUse = category;
      }
    }
    if (nodeToUse == null) {
      nodeToUse = new CategoryNode(categoryName);
      root.categories.add(nodeToUse);
    }
    nodeToUse.items.add(new PropertyNode(name, value, key, masked, secret));
  }

  @Override
  public Object getRoot() {
    return root;
  }

  @Override
  public Object getChild(Object parent, int index) {
    // The index must be in range, since List.get throws otherwise; parents of any other type give
    // null.
    if (parent instanceof PropertyTreeModel.RootNode) {
      return ((PropertyTreeModel.RootNode)parent).categories.get(index);
    } else if (parent instanceof PropertyTreeModel.CategoryNode) {
      return ((PropertyTreeModel.CategoryNode)parent).items.get(index);
    }
    return null;
  }

  /**
   * child must be of the parent's child type, or the cast throws ClassCastException.
   */
  public void setChild(Object parent, int index, Object child) {
    if (parent instanceof RootNode) {
      ((RootNode)parent).categories.set(index, (CategoryNode)child);
    } else if (parent instanceof CategoryNode) {
      ((CategoryNode)parent).items.set(index, (PropertyNode)child);
    }
  }
 
  @Override
  public int getChildCount(Object parent) {
    if (parent instanceof PropertyTreeModel.RootNode) {
      return ((PropertyTreeModel.RootNode)parent).categories.size();
    } else if (parent instanceof PropertyTreeModel.CategoryNode) {
      return ((PropertyTreeModel.CategoryNode)parent).items.size();
    }
    return 0;
  }

  @Override
  public boolean isLeaf(Object node) {
    if (node instanceof PropertyTreeModel.PropertyNode) return true;
    return false;
  }
  
  @Override
  public int getIndexOfChild(Object parent, Object child) {
    return 0;
  }

  @Override
  public void addTreeModelListener(TreeModelListener l) {
    listeners.add(TreeModelListener.class, l);
  }
  
  @Override
  public void removeTreeModelListener(TreeModelListener l) {
    listeners.remove(TreeModelListener.class, l);
  }
  
  @Override
  public void valueForPathChanged(TreePath path, Object newValue) {
  }
  
  public Object getValueAt(int row) {
    Object node = getNodeAt(row);
    if (node instanceof PropertyTreeModel.PropertyNode) {
      PropertyTreeModel.PropertyNode attr = (PropertyTreeModel.PropertyNode)node;
      Object value = attr.value;
      if (value instanceof String) {
        value = StringEscaper.escape((String)value);
      }
      // Masking uses the raw value's length before escaping; for example, pa55 shows as ****.
      if (attr.secret && attr.value != null) {
        int length = attr.value.toString().length();
        // secret values are shown as one '*' per character
        StringBuilder b = new StringBuilder(length);
        while (length-- > 0) {
          b.append("*");
        }
        value = b.toString();
      }
      return value;
    } else {
      return null;
    }
  }
  
  public void setValueAt(int row, Object value) {
    Object node = getNodeAt(row);

    // Reverses the escaping done by getValueAt before storing; rows that are not properties ignore
    // the value.
    if (value instanceof String) {
      value = StringEscaper.unescape((String)value);
    }

    if (node instanceof PropertyTreeModel.PropertyNode) {
      ((PropertyTreeModel.PropertyNode)node).value = value;
    }
  }
  
  /**
   * Rows start at 0 with each category, followed by its items when expanded is false. For example,
   * A with two items and expanded false, then B with expanded true, give row 0 A, rows 1 and 2 A's
   * items, and row 3 B; row 4 or a negative row gives null.
   */
  public Object getNodeAt(int row) {
    int currRow = -1;
    for (PropertyTreeModel.CategoryNode node : root.categories) {
      currRow++;
      if (currRow == row) return node;
      if (!node.expanded) {
        for (PropertyTreeModel.PropertyNode item : node.items) {
          currRow++;
          if (currRow == row) return item;
        }
      }
    }
    return null;
  }  
  
  /**
   * Changing the flag renumbers every later row.
   */
  public void setExpanded(int row, boolean expanded) {
    Object node = getNodeAt(row);
    if (node instanceof PropertyTreeModel.CategoryNode) {
      ((PropertyTreeModel.CategoryNode)node).expanded = expanded;
    }
  }

  /**
   * Builds an entry without adding it to any category.
   */
  protected PropertyNode createItem(String name, Object value, Object key, boolean masked, boolean secret) {
    return new PropertyNode(name, value, key, masked, secret);
  }
  
}
