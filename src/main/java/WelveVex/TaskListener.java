/*
 * A callback that receives a name, an integer code and a message.
 */
package WelveVex;

public interface TaskListener {
  public void notify(String name, int code, String message);
}
