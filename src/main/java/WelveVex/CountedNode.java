package WelveVex;

/**
 * <p>A node numbered from a shared counter that carries a single flag.</p>
 */
abstract class CountedNode extends DecimalValue implements ChoiceOption {

  private static int last = 0;

  private boolean flag = false;

  /**
   * Assigns the next number from the shared counter.
   */
  public CountedNode() {
    // Numbers come from one static counter shared by all subclasses and are not synchronized.
    super(Integer.valueOf(last++), 4, false);
  }

  @Override
  public ChoiceOption childAt(int index) {
    // The node is its own only child: index 0 or less returns itself, anything higher null.
    return index > 0 ? null : this;
  }

  @Override
  public int kind() {
    return 1;
  }

  @Override
  public boolean isFlagged() {
    return this.flag;
  }

  public void setFlagged() {
    this.flag = true;
  }

}
