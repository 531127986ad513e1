/*
 * Writes a string, a byte array or null into the slot at the given index.
 */
package WelveVex;

public interface ValueSink {
  void setString(int index, String value);
  void setBytes(int index, String unused, byte[] data);
  void setNull(int index);
}
