package WelveVex;

final class TypedExpression
  extends AbstractSession
{
  /**
   * The session is created with no parent object.
   */
  public TypedExpression(String name, AbstractServer server)
  {
    super(null, name, server);
  }
}
