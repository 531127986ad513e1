package WelveVex;

import java.util.ArrayList;

/**
 * Keeps byte buffers of three sizes for reuse: acquire gives a free buffer of the smallest size
 * that holds the requested length, or a new one; a length above the largest size gets a buffer of
 * its own length that is not kept when it is recycled.
 */
final class BufferPool {

  private static final int DEFAULT_SMALL = 4096;
  private static final int DEFAULT_MEDIUM = 16384;
  private static final int DEFAULT_LARGE = 65536;

  private final int[] sizes;
  private final ArrayList<ArrayList<PooledBuffer>> free = new ArrayList<ArrayList<PooledBuffer>>();

  public BufferPool() {
    this(DEFAULT_SMALL, DEFAULT_MEDIUM, DEFAULT_LARGE);
  }

  public BufferPool(int small, int medium, int large) {
    this.sizes = new int[] { small, medium, large };
    for (int i = 0; i < sizes.length; i++) {
      free.add(new ArrayList<PooledBuffer>());
    }
  }

  public synchronized PooledBuffer acquire(int length) {
    for (int i = 0; i < sizes.length; i++) {
      if (length <= sizes[i]) {
        ArrayList<PooledBuffer> list = free.get(i);
        if (!list.isEmpty()) {
          PooledBuffer buffer = list.remove(list.size() - 1);
          buffer.setPosition(0);
          return buffer;
        }
        return new PooledBuffer(this, sizes[i]);
      }
    }
    return new PooledBuffer(null, length);
  }

  /**
   * Takes a buffer back when it still has one of the pool sizes (a buffer that grew is dropped).
   */
  synchronized void release(PooledBuffer buffer) {
    for (int i = 0; i < sizes.length; i++) {
      if (buffer.capacity() == sizes[i]) {
        free.get(i).add(buffer);
        return;
      }
    }
  }

  /**
   * Drops every free buffer.
   */
  public synchronized void reset() {
    for (ArrayList<PooledBuffer> list : free) {
      list.clear();
    }
  }
}
