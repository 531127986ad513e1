/*
 * Byte sink contract: append array slices, read all bytes, report length.
 */
package WelveVex;

interface BinaryBuffer {
  void write(byte[] buff, int offset, int len);
  byte[] toByteArray();
  long length();
}
