package WelveVex;

import java.util.ArrayList;
import java.util.List;

/**
 * The aggregate states of one pivot row, one for each row key. Keys are matched by their values,
 * compared in the evaluation context, so two key cursors holding equal values find one entry.
 */
class PivotRowAggregates {
	private final EvalContext context;
	private final List<Toggleable> keys = new ArrayList<Toggleable>();
	private final List<AggregateState> entries = new ArrayList<AggregateState>();

	public PivotRowAggregates(EvalContext context) {
		this.context = context;
	}

	public boolean containsKey(Toggleable key) {
		return indexOf(key) >= 0;
	}

	/**
	 * Adds the state under the key; the first entry of a key is the one found later.
	 */
	public void addEntry(Toggleable key, AggregateState state) {
		keys.add(key);
		entries.add(state);
	}

	/**
	 * The state of the key, or null when the key has none.
	 */
	public AggregateState getEntry(Toggleable key) {
		int index = indexOf(key);
		return index < 0 ? null : entries.get(index);
	}

	public AggregateState get(Toggleable key) {
		return getEntry(key);
	}

	private int indexOf(Toggleable key) {
		for (int i = 0; i < keys.size(); i++) {
			Toggleable known = keys.get(i);
			if (known == key || known != null && key != null && known.compareToRow(key, context) == 0) {
				return i;
			}
		}
		return -1;
	}
}
