/*
 * Logging callbacks: leveled messages, named event values, raw bytes, and leveled messages tagged
 * with a category.
 */
package WelveVex;

public interface LogSink2 {
  public void log(int level, String message);

  public void logEvent(String category, String event, String name, String value);

  public void logBytes(String category, String event, String name, byte[] data);

  public void logWithCode(int level, String message, String category);
}
