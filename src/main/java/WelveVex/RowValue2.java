package WelveVex;

class RowValue2
  extends BaseCursor
{
  public static String ROWVALUE = "ROWVALUE";
  private EvalContext keyComparator;
  
  public RowValue2(String alias, TreeNode3 parent, EvalContext keyComparator)
  {
    super(alias, parent);
    this.keyComparator = keyComparator;
  }
  
  @Override
  public void setPosition(int index)
  {
    // Positioning is delegated to the parent when one exists, so both stay in step.
    if (getParent() != null) {
      getParent().setPosition(index);
    } else {
      super.setPosition(index);
    }
  }
  
  @Override
  public boolean equals(Object other) {
    // Equality compares rows through the key comparator; a non-RowValue argument throws
    // ClassCastException.
    return compareToRow((RowValue)other, keyComparator) == 0;
  }
  
  @Override
  public int hashCode() {
    // Equality is decided by the key comparator, so every row shares one hash code.
    return 0;
  }

  // The row view of this value (ItemList6, taken by NamedRowValue and MaskedComparableList): its
  // items are the cursor's nodes and its cursor is the position.

  public int getLength() {
    return size();
  }

  /**
   * The identity of this row, as ChecksumList gives it.
   */
  public int getCapacity() {
    return System.identityHashCode(this);
  }

  public RowValue getItem(int i) {
    return getNode(i);
  }

  /**
   * The items of a nested cursor are added one by one.
   */
  public void addItem(RowValue item) {
    addChoice(item);
  }

  public void removeItem(RowValue item) {
    remove(item);
  }

  /**
   * A new row value with the same items, comparator and cursor; it compares every position.
   */
  public ItemList6 snapshot() throws Exception {
    MaskedComparableList copy = new MaskedComparableList(keyComparator);
    for (RowValue item : this) {
      copy.append(item);
    }
    copy.seek(getCursor());
    return copy;
  }

  public void copyFrom(ItemList6 source) {
    for (RowValue item : source) {
      addItem(item);
    }
  }

  public int getCursor() {
    return getPosition();
  }

  public void seek(int i) {
    setPosition(i);
  }
}
