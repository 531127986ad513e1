package WelveVex;

/**
 * The DES cipher component: the cipher engine with algorithm 3 (DES).
 */
public class ExpressionOperator extends CipherBase
{
  public ExpressionOperator(Object left, Object right)
  {
    super(left, right, 3);
  }
}
