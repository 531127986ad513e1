/*
 * Declares an output sink for tagged, named and plain values, name-value pairs, flag arrays,
 * column descriptions, blobs, text, counts and status records with offset and payload.
 */
package WelveVex;

public interface PacketWriter4
{
  void writeTagged(int classId, String data);

  void writeNamed(int classId, String data);

  void writeCode(int code);

  void writeValue(int classId, String data);

  void writePair(String name, String value);

  void writeFlags(String name, boolean[] flags);

  void writeRow(String type, String name, String length, String precision,
                String encoding, boolean flags);

  void writeBlob(byte[] data, String encoding, String type, String name,
                 boolean[] flags);

  void writeText(String content);

  void writeCount(int count);

  void writeRecord(int status, long offset, int length, byte[] payload);
}
