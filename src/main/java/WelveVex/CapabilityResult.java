package WelveVex;

import java.util.Hashtable;
import java.util.List;

/**
 * What a capability check found: how complete a pushdown of the query can be, and, for a Partial or
 * None result, the items and the clauses the source cannot run. The checker fills it while it
 * walks the query.
 */
final class CapabilityResult implements PushdownAnalysis {
    private Completeness completeness;
    private List<Object> unsupportedItems;
    private Hashtable<QueryClauseType, List<Object>> unsupportedByClause;
    private Hashtable<Object, Object> properties;

    public CapabilityResult(Completeness completeness) {
        this.completeness = completeness;
    }

    public Completeness getCompleteness() {
        return completeness;
    }

    public void setCompleteness(Completeness value) {
        completeness = value;
    }

    /**
     * Same as setCompleteness.
     */
    public void setStatus(Completeness value) {
        setCompleteness(value);
    }

    public void setUnsupportedItems(List<Object> items) {
        unsupportedItems = items;
    }

    public void setUnsupportedByClause(Hashtable<QueryClauseType, List<Object>> clauses) {
        unsupportedByClause = clauses;
    }

    public void setProperties(Hashtable<Object, Object> value) {
        properties = value;
    }

    /**
     * The checker keeps no statement in its result.
     */
    @Override
    public Object getStatement() {
        return null;
    }

    @Override
    public List<Object> getPendingBatches() {
        return unsupportedItems;
    }

    @Override
    public Hashtable<QueryClauseType, List<Object>> getParameterMap() {
        return unsupportedByClause;
    }

    @Override
    public Hashtable<Object, Object> getProperties() {
        return properties;
    }
}
