package WelveVex;

/**
 * Receives the entries of a remote listing (files with their details, and directories), failures,
 * progress and status reports, in addition to the row events.
 */
public interface FileListListener extends RowEventHandler
{
  void addFile(String filename, String user, int mode, String extra, long filesize, String date, String time,
               String lastEntityTag, String entityTag, boolean uploading, boolean resume, int progress);

  void onProgress(String local, int transferred, int timed);

  void addFailure(String target, String message, String extra, boolean locateUser, int id);

  void onStatus(String command, String summary, String extra, String description, String details);

  void addDirectory(String directory);
}
