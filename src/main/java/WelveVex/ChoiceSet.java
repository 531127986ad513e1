package WelveVex;

import java.util.List;

/**
 * Maps cursor iterators to pool handles.
 */
public interface ChoiceSet extends RowMap<CursorIterator, PoolHandle> {

	public void put(CursorIterator iterator, PoolHandle cursor);

	public PoolHandle get(CursorIterator iterator);

	public boolean isEmpty();

	public void putAll(List<CursorIterator> paramList);

	/**
	 * The cursors the set holds an entry for.
	 */
	public List<CursorIterator> getIterators();
}
