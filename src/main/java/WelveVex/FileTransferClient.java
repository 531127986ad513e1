package WelveVex;

/**
 * The owner of the file transfer event handlers: it receives the status, message, log, progress,
 * data and entry events they forward.
 */
public interface FileTransferClient
{
  void reportStatus(int status);

  void reportMessage(int id, String message);

  void reportLog(int level, String entry, String mode);

  void reportProgress(int count, long total, long index, int flags);

  void reportData(byte[] data, String name, String label, String path, boolean[] settings);

  void reportText(String message);

  void reportIndex(int index);

  void reportBytes(int count, long total, int index, byte[] data);

  /**
   * Receives one remote entry: its name, whether it is a directory, its size, its time text and
   * an extra value passed through to the owner.
   */
  void reportEntry(String name, boolean directory, long size, String data, String extra);
}
