/*
 * Callbacks that receive coded errors, per-file start and end, text, attribute and element
 * strings, and open and close signals.
 */
package WelveVex;

public interface MessageSink5
{
  public void onError(int code, String message);

  public void onStart(String file);

  public void onText(String text);

  public void onAttribute(String attribute);

  public void onElement(String element);

  public void onEnd(String file);

  public void onOpen();

  public void onClose();

}
