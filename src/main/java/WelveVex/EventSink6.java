/*
 * Declares callbacks that report a code with either a message or a count.
 */
package WelveVex;

public interface EventSink6
{
  void onMessage(int code, String message);

  void onCount(long count, int code);
}
