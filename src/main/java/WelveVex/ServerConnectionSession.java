/*
 * Session subclass that passes null, the given name and the server to AbstractSession.
 */
package WelveVex;

final class ServerConnectionSession
  extends AbstractSession
{
  public ServerConnectionSession(String name, AbstractServer server)
  {
    super(null, name, server);
  }
}
