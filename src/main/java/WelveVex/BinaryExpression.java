package WelveVex;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for an expression with a left and a right operand.
 */
public abstract class BinaryExpression extends ScalarFunctionBase
{
  private Element left;
  private Element right;
  private List<Element> children;


  protected BinaryExpression(String aExpression, TreeNode3 aParent)
  {
    super(aExpression, aParent);
  }


  void setLeft(Element aLeft)
  {
    left = aLeft;
    // Clears the cached child list so that getChildren rebuilds it.
    children = null;
  }


  void setRight(Element aRight)
  {
    right = aRight;
    children = null;
  }


  Element getLeft()
  {
    return left;
  }


  Element getRight()
  {
    return right;
  }


  @Override
  public void replaceChild(Element aOriginal, Element aNewNode)
  {
    if (left == aOriginal)
      setLeft(aNewNode);
    // Both sides are checked, so an operand used on both sides is replaced on both.
    if (right == aOriginal)
      setRight(aNewNode);
  }


  @Override
  public boolean isLeaf()
  {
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
  public List<Element> getChildren()
  {
    if (children != null)
      return children;

    // Returns null, not an empty list, when both operands are null.
    if (left != null || right != null)
    {
      children = new ArrayList<Element>();
      if (left != null)
        children.add(left);
      if (right != null)
        children.add(right);
    }
    return children;
  }


  @Override
  protected Choice createResult(ItemList6 toPopulate) throws Exception
  {
    // Evaluation requires both operands; only structural methods accept null operands.
    Assert.check(left != null && right != null);

    Choice leftResult = left.resolve(toPopulate);
    Choice rightResult = right.resolve(toPopulate);
	  return combine(leftResult, rightResult);
  }

	   
  @Override
  public Choice evaluate(ItemList6 toPopulate) throws Exception
  {
    Assert.check(left != null && right != null);

    Choice leftResult = left.evaluate(toPopulate);
    Choice rightResult = right.evaluate(toPopulate);
    
    return combineAlt(leftResult, rightResult);
  }


  protected abstract Choice combine(Choice aLeft, Choice aRight);

  protected abstract Choice combineAlt(Choice aLeft, Choice aRight);
}
