/*
 * Receives values in several shapes: strings, byte arrays, int and string pairs, six-string rows,
 * boolean arrays, blobs and mixed binary rows; flush takes a checksum string.
 */
package WelveVex;

public interface RecordSink {
  void writeString(String a, String b, String c);
  void writeBytes(String a, String b, byte[] value);
  void writeIntString(int value, String c);
  void writeIntStringPair(int a, String b, String c);
  void writeRow(String a, String b, String c, String d, String e, String f);
  void writeBooleans(String optionName, boolean[] key);
  void writeBlob(String a, String b, String c, byte[] data);
  void writeBinaryRow(byte[] b1, String option, String s1, String s2, boolean[] value);
  void flush(String checksum);
}
