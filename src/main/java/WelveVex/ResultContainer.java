package WelveVex;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Holds intermediate pending operations.
 */
final class ResultContainer implements PushdownAnalysis {
	/**
	 * Returned by reference, so callers add and remove pending batches directly in this list.
	 */
	private List<Object> items = new ArrayList<Object>();	// Pending objects.
	private Completeness status = Completeness.Partial;

	public ResultContainer() {
	}

	@Override
	public Completeness getCompleteness() {
		return status;
	}

	public void setStatus(Completeness value) {
		status = value;
	}

	/**
	 * The statement, parameter map and properties are always null here; callers must not dereference
	 * them.
	 */
	@Override
	public Binding getStatement() {
		return null;
	}

	@Override
	public List<Object> getPendingBatches() {
		return items;
	}

	@Override
	public Hashtable<QueryClauseType, List<Object>> getParameterMap() {
		return null;
	}

	@Override
	public Hashtable<Object, Object> getProperties() {
		return null;
	}


}
