package WelveVex;

import java.util.Hashtable;
import java.util.List;

/**
 * What an analysis of a query found the source can run: how complete a pushdown can be, the
 * clauses that cannot be pushed down by kind, the items left over, and extra properties.
 */
public interface PushdownAnalysis
{
    /**
     * Complete when the source runs the whole query, Partial when part of it, None when nothing.
     */
    Completeness getCompleteness();

    /**
     * The statement that was analysed, where the analysis keeps it.
     */
    Object getStatement();

    /**
     * The items the source cannot run, or null.
     */
    List<Object> getPendingBatches();

    /**
     * The clauses that cannot be pushed down, by kind, or null when no map was made.
     */
    Hashtable<QueryClauseType, List<Object>> getParameterMap();

    Hashtable<Object, Object> getProperties();

    /**
     * Same as getCompleteness.
     */
    default Completeness getStatus()
    {
        return getCompleteness();
    }

    /**
     * Same as getCompleteness.
     */
    default Completeness getSupportLevel()
    {
        return getCompleteness();
    }

    /**
     * Same as getPendingBatches.
     */
    default List<Object> getUnsupported()
    {
        return getPendingBatches();
    }

    /**
     * The grouping clauses recorded, or null.
     */
    default List<Object> getGroupBy()
    {
        Hashtable<QueryClauseType, List<Object>> clauses = getParameterMap();
        return clauses == null ? null : clauses.get(QueryClauseType.Grouping);
    }
}
