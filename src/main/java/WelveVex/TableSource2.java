package WelveVex;

/**
* <b>Purpose:</b> Parser node representing a FROM table source.
*
*/
public interface TableSource2 extends RowValue, TreeNode3 {

  /**
  * Determines if the table reference is visible.
  * @return True, if the table reference is visible; otherwise false.
  */
  public boolean isVisible();

  /**
  * Determines if the table reference is updatable.
  * @return True, if the table reference is updatable; otherwise false.
  */
  public boolean isUpdatable();
}
