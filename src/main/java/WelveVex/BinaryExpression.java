/*
 * Holds the left and right operands of a two-operand expression node and routes tree operations to
 * them. Child lists, leaf checks, visiting and replacement all cover whichever operands are set.
 * Subclasses supply combine and combineAlt. createResult calls combine on the resolved operand
 * results, and evaluate calls combineAlt on the evaluated ones. Both check first that the two
 * operands are set.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for an expression with a left and a right operand.
 */
public abstract class BinaryExpression extends ScalarFunctionBase
{
  private TableSource2 left;
  private TableSource2 right;
  /**
   * Cached result of getChildren; setLeft and setRight reset it to null so the next call rebuilds
   * it from the current operands.
   */
  private List<TableSource2> children;


  protected BinaryExpression(String aExpression, TreeNode3 aParent)
  {
    super(aExpression, aParent);
  }


  void setLeft(TableSource2 aLeft)
  {
    left = aLeft;
    children = null;
  }


  void setRight(TableSource2 aRight)
  {
    right = aRight;
    children = null;
  }


  TableSource2 getLeft()
  {
    return left;
  }


  TableSource2 getRight()
  {
    return right;
  }


  @Override
  public void replaceChild(TableSource2 aOriginal, TableSource2 aNewNode)
  {
    // Both checks run, so when the same node is both operands, both are replaced.
    if (left == aOriginal)
      setLeft(aNewNode);
    if (right == aOriginal)
      setRight(aNewNode);
  }


  @Override
  public boolean isLeaf()
  {
    // A missing operand counts as a leaf, so a node with no operands reports true.
    return (left == null || left.isLeaf()) && (right == null || right.isLeaf());
  }


  @Override
  public void visit(ResultSource source) throws Exception
  {
    if (left != null)
      left.visit(source);
    if (right != null)
      right.visit(source);
  }


  @Override
  public List<TableSource2> getChildren()
  {
    if (children != null)
      return children;

    // With neither operand set, children stays null and null is returned rather than an empty
    // list.
    if (left != null || right != null)
    {
      children = new ArrayList<TableSource2>();
      if (left != null)
        children.add(left);
      if (right != null)
        children.add(right);
    }
    return children;
  }


  @Override
  protected RowValue createResult(ItemList6 toPopulate) throws Exception
  {
    Assertions.check(left != null && right != null);

    RowValue leftResult = left.resolve(toPopulate);
    RowValue rightResult = right.resolve(toPopulate);
	  return combine(leftResult, rightResult);
  }

	   
  @Override
  public RowValue evaluate(ItemList6 toPopulate) throws Exception
  {
    Assertions.check(left != null && right != null);

    RowValue leftResult = left.evaluate(toPopulate);
    RowValue rightResult = right.evaluate(toPopulate);
    
    return combineAlt(leftResult, rightResult);
  }


  protected abstract RowValue combine(RowValue aLeft, RowValue aRight);

  protected abstract RowValue combineAlt(RowValue aLeft, RowValue aRight);
}
