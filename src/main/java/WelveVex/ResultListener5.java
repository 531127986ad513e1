/*
 * Callback set for result events: metadata, field descriptions, rows and columns, each passed
 * through its own method with the arguments shown.
 */
package WelveVex;

public interface ResultListener5
{
  public void onMetadata(String message, int state, String query);
  public void onField(String system, int quoted, byte[] comment, String type, String charset,
                      String table, boolean[] position);
  public void onRow(int name, String element);
  public void onColumn(int number, String name, int type, String count, boolean charValue);
}
