/*
 * Declares writing and reading a long across a given byte-array slice.
 */
package WelveVex;

/*package*/ abstract class IntegerCodec {

  public abstract void write(long offset, byte[] bytes, int arrayIndex, int length);

  public abstract long read(byte[] buffer, int index, int length);
}
