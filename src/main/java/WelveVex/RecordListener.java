/*
 * Callback contract, on top of RowEventHandler, that receives file entries with optional details,
 * text entries, flagged records, and level flags with per-level isLast markers.
 */
package WelveVex;

public interface RecordListener extends RowEventHandler
{
  void onFileEntry (String name, String path, String type, long size);
  
  void onFileDetail (String name, String path, String type, long size, String text, long start, long end, String label, String note);

  void handleFlags (int entriesRead, int level, boolean[] isLast);
  
  void onTextEntry (String name, String path, String type, String text);
  
  void onRecord (int flag, String text, long start, long end, String name);
}
