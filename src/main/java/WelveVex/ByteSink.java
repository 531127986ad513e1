/*
 * A target that accepts a range of bytes taken from an array.
 */
package WelveVex;

abstract class ByteSink {
  public abstract void write(byte[] array, int offset, int length)
    throws RuntimeException;
}
