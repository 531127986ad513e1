/*
 * Pairs a byte array with a long offset that starts at zero.
 */
package WelveVex;

class ByteBlob2
{
  public byte[] data = null;
  public long offset = 0L;
  
  ByteBlob2(byte[] value)
  {
    data = value;
  }
}
