package WelveVex;

/**
 * Keys mapped to one value each.
 */
public interface RowMap<K, V> {

	public void put(K key, V value);

	public V get(K key);

	public boolean isEmpty();
}
