package WelveVex;

import java.util.Vector;

/**
 * Keeps a list of {@link AtomEntry} objects in step with the children of an
 * {@link XmlElement} tree, so that a list add/remove also changes the tree.
 */
class AtomEntryList extends Vector implements Cloneable
{

  XmlElement tree;

  AtomEntryList(XmlElement tree)
  {
    this.tree = tree;
  }

  /**
   * @return index of the first child whose prefix is "entry",
   * or 0 when there is none.
   */
  private int findEntryStart()
  {
    int idx = 0;
    int total = tree.getChildCount();
    while ((idx < total) && (!tree.getChildAt(idx).getPrefix().equals("entry")))
    {
      idx++;
    }
    if (idx == total)
    {
      // --- not found, use all children from 0 on
      idx = 0;
    }
    return idx;
  }

  @Override
  public void add(int index, Object element)
  {
    // insert the created entry at the correct position
    int idx = findEntryStart();
    // The tree position is the list index shifted past the leading non-entry children.
    tree.insertChild(((AtomEntry) element).getElement(), idx + index);
    super.add(index, element);
  }

  @Override
  public boolean add(Object element)
  {
    tree.appendChild(((AtomEntry) element).getElement());
    return super.add(element);
  }

  /**
   * Adds to the list only, leaving the tree unchanged, for entries already present as children.
   */
  public void appendRaw(Object element)
  {
    super.add(element);
  }

  @Override
  public void clear()
  {
    // remove all entry children
    while (tree.findChild("entry") != null)
    {
      tree.removeSelected("entry");
    }
    super.clear();
  }

  @Override
  public boolean remove(Object element)
  {
    tree.removeChild(((AtomEntry) element).getElement());

    return super.remove(element);
  }

  @Override
  public Object remove(int index)
  {
    // remove the matching child
    int idx = findEntryStart();
    tree.removeChildAt(idx + index);
    return super.remove(index);
  }

  @Override
  public Object set(int index, Object element)
  {
    // Goes through the overriding remove and add, so the tree child is replaced at the same
    // position.
    Object old = remove(index);
    add(index, element);
    return old;
  }

}
