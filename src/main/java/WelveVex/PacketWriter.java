/*
 * Declares the writes a packet encoder offers: booleans, strings combined with tags, codes or
 * integers, binary records and a long with bytes, plus flush and reset.
 */
package WelveVex;

public interface PacketWriter {
  void writeBoolean(boolean flag);

  void writeBooleans(boolean[] values);

  void writeTaggedString(int tag, String value);

  void writeStringIntString(String s1, int value, String s2);

  void writeIntString(int value, String text);

  void flush();

  void writeCodedString(int encoding, String text);

  void writeTriple(int integer, String text1, String text2);

  void writeBinaryRecord(byte[] data, String string1, String string2, String string3, boolean[] flags);

  void writeString(String text);

  void reset();

  void writeLongBytes(long value, byte[] data);
}
