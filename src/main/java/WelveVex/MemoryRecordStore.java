/*
 * Keeps rows in one static table shared by every instance, keyed by string; open and close do
 * nothing. get returns what RowFactory.create builds from the stored entry, and put with a null
 * row removes the key.
 */
package WelveVex;

import java.util.Hashtable;

class MemoryRecordStore implements RecordStore2 {
	private static Hashtable<String, Column3> store = new Hashtable<String, Column3>();

	@Override
	public void open() throws DatabaseException {
	}

	@Override
	public void close() throws DatabaseException {
	}

	@Override
	public Column3 get(String key) throws DatabaseException {
		Column3 row = null;

		synchronized (store) {
			if (store.containsKey(key)) {
				Column3 r = store.get(key);
				row = RowFactory.create(r);
			}
		}

		return row;
	}

	@Override
	public void put(String key, MetadataTable row) throws DatabaseException {
		synchronized (store) {
			if (row == null) {
				if (store.containsKey(key)) {
					store.remove(key);
				}
			} else {
				// The row must be a Column3, or the cast throws ClassCastException.
				store.put(key, (Column3) row);
			}
		}
	}
}
