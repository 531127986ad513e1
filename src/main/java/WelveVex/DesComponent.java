package WelveVex;

/**
 * The DES cipher component: the cipher engine with algorithm 3 (DES).
 */
public class DesComponent extends CipherBase
{
  public DesComponent(Object left, Object right)
  {
    super(left, right, 3);
  }
}
