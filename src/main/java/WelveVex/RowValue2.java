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
    return super.hashCode();
  }
}
