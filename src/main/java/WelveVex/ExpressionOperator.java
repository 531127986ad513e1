package WelveVex;

/**
 * A binary node that passes node kind 3 to its base.
 */
public class ExpressionOperator extends BinaryNode
{
  public ExpressionOperator(Object left, Object right)
  {
    super(left, right, 3);
  }
}
