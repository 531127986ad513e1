package WelveVex;

/**
 * A byte buffer taken from a BufferPool: data is written at the position, which then tells how
 * many bytes it holds. recycle hands it back to its pool, to be taken again.
 */
final class PooledBuffer {

  private final BufferPool pool;
  private byte[] data;
  private int position;

  PooledBuffer(BufferPool pool, int capacity) {
    this.pool = pool;
    this.data = new byte[capacity];
  }

  public byte[] getData() {
    return data;
  }

  public int getPosition() {
    return position;
  }

  public void setPosition(int position) {
    this.position = position;
  }

  int capacity() {
    return data.length;
  }

  /**
   * Writes the bytes at the position and moves it past them; the buffer grows when they do not fit.
   */
  public void write(byte[] bytes, int offset, int length) {
    if (position + length > data.length) {
      byte[] larger = new byte[Math.max(position + length, data.length * 2)];
      System.arraycopy(data, 0, larger, 0, position);
      data = larger;
    }
    System.arraycopy(bytes, offset, data, position, length);
    position += length;
  }

  /**
   * Hands the buffer back to its pool; it must not be used after.
   */
  public void recycle() {
    position = 0;
    if (pool != null) {
      pool.release(this);
    }
  }
}
