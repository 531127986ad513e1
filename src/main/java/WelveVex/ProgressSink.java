package WelveVex;

/**
 * Receives progress updates and messages.
 */
public interface ProgressSink
{
  /**
   * Reports progress.
   * @param readBytes The first progress value.
   * @param writtenBytes The second progress value.
   */
  public void onProgress(long readBytes, int writtenBytes);
  /**
   * Reports a message.
   * @param code The message code.
   * @param message The message text.
   */
  public void onMessage(int code, String message);
}
