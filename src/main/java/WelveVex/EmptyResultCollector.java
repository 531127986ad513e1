package WelveVex;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The analysis of a query that is answered without the source: a fixed completeness, with no
 * pending items, no clause map and no properties.
 */
final class EmptyResultCollector implements PushdownAnalysis {
    private final Completeness status;
    private final List<Object> items = new ArrayList<Object>();

    public EmptyResultCollector(Completeness status) {
        this.status = status;
    }

    @Override
    public Completeness getCompleteness() {
        return status;
    }

    @Override
    public Object getStatement() {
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
