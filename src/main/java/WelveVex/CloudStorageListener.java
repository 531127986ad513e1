package WelveVex;

/**
 * The owner of a cloud storage client (CloudProviderClient): it receives the listed entries and the
 * status, error, log, progress, certificate, warning and transfer events that the selected
 * provider raises.
 */
public interface CloudStorageListener
{
  /** A listed entry: its name, whether it is a folder, its size and its modified time. */
  void onStart(String name, boolean item, long size, String data);

  /** The end of a transfer, with its direction. */
  void onStatus(int status);

  /** An error, with its code and description. */
  void onText(int eventId, String code);

  /** A log entry, with its level, message and type. */
  void onPair(int eventId, String s1, String s2);

  /** Progress of a transfer: its direction, the bytes done, the bytes in all and the percent. */
  void onRange(int eventId, long leftLimit, long rightLimit, int key);

  /** The server's certificate, to be accepted through properties[0]. */
  void notifyData(byte[] inBuffer, String dir, String eventLabel, String categoryLabel, boolean[] properties);

  /** A secure-connection status message. */
  void notifyText(String text);

  /** The start of a transfer, with its direction. */
  void onEnd(int status);

  /** A block of transferred data: its direction, the bytes done, the percent and the data. */
  void onBytes(int eventId, long msgId, int messageId, byte[] key);
}
