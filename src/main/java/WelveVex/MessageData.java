/*
 * Holds message fields that callers set and read directly; the cursor base gets 19.
 */
package WelveVex;

class MessageData extends BoundedCursor {
  public byte[] payload;
  public int count;
  public String name;
  public String alias;
  public int[] columnIndexes;
  public int[] rowIndexes;
  public byte[] checksum;

  public MessageData() {
    super(19);
  }
}
