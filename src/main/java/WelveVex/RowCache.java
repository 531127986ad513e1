package WelveVex;

import java.util.HashMap;
import java.util.Map;

/**
 * The rows of an updatable result set read again after an update, keyed by their cursor position.
 */
public class RowCache {
	private final Map<Integer, UpdatedRow>	rows	= new HashMap<Integer, UpdatedRow>();

	public boolean contains(int index) {
		return rows.containsKey(Integer.valueOf(index));
	}

	public UpdatedRow get(int index) {
		return rows.get(Integer.valueOf(index));
	}

	/**
	 * Keeps the values as the row at the position, every value set.
	 */
	public void put(int index, Object[] values) {
		boolean[] set = new boolean[values.length];
		java.util.Arrays.fill(set, true);
		rows.put(Integer.valueOf(index), new UpdatedRow(set, values));
	}

	public void remove(int index) {
		rows.remove(Integer.valueOf(index));
	}
}
