/*
 * Bounded cache that keeps keys and values in two parallel vectors, ordered newest first at index
 * 0. get and put move an entry to the front, and put drops the last entry when the cache is full.
 * get, put and a shrinking setCapacity lock on the keys vector, so both vectors change together.
 */
package WelveVex;

import java.util.Vector;

public class LRUCache<K, V>
{
  private int capacity;
  private Vector<K> keys;
  private Vector<V> values;
  
  public LRUCache()
  {
    this(20);
  }
  
  public LRUCache(int capacity) {
    this.capacity = capacity;
    keys = new Vector<>(capacity);
    values = new Vector<>(capacity);
  }
  
  public int getCapacity() {
    return capacity;
  }
  
  public void setCapacity(int capacity)
  {
    this.capacity = capacity;
    if (keys.size() > capacity) {
      synchronized (keys) {
        // Truncating the tails drops the oldest entries, so 20 entries cut to capacity 5 keep the
        // five newest. Growing only raises the limit.
        keys.setSize(capacity);
        values.setSize(capacity);
      }
    }
  }
  
  public boolean containsKey(K key) {
    synchronized (keys) {
      return keys.contains(key);
    }
  }
  
  public V get(K key) throws DatabaseException {
    synchronized (keys)
    {
      int offset = keys.indexOf(key);
      if (offset < 0) {
        // A missing key throws rather than returning null; tryGet reports it as false instead.
        throw new DatabaseException("LRUCache", "Invalid key.");
      }
      // move the entry to the front as most recently used
      V result = values.get(offset);
      keys.remove(offset);
      values.remove(offset);
      keys.insertElementAt(key, 0);
      values.insertElementAt(result, 0);
      return result;
    }
  }
  
  public void put(K key, V value) {
    synchronized (keys)
    {
      int offset = keys.indexOf(key);
      // Re-putting an existing key replaces its value and moves it to the front without any
      // eviction.
      if (offset >= 0)
      {
        keys.remove(offset);
        values.remove(offset);
      } else if (keys.size() == capacity)
      {
        // evict the least recently used entry
        keys.remove(keys.size() - 1);
        values.remove(values.size() - 1);
      }
      
      keys.insertElementAt(key, 0);
      values.insertElementAt(value, 0);
    }
  }
  
  public boolean tryGet(K key, V[] result) throws DatabaseException {
    // The value is returned in result[0], so the array needs at least one slot.
    if ((result == null) || (result.length < 1)) {
      throw new DatabaseException("LRUCache", "No space to return value.");
    }
    if (!containsKey(key)) {
      return false;
    }
    // The key is checked again under the lock because a put from another thread may have evicted
    // it. The monitor is reentrant, so the nested locks in containsKey and get do not block.
    synchronized (keys) {
      if (!containsKey(key)) {
        return false;
      }
      V data = get(key);
      result[0] = data;
    }
    return true;
  }
}
