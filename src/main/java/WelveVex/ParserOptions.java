/*
 * Holds option values for parsing and query handling. The constructor sets the defaults, and
 * individual setters or configureWithLabel change them; configure, applyOptions and
 * applyOptionsWithLabel all forward to configureWithLabel. DEFAULT_INSTANCE is a CopyableNode
 * built with these defaults. clone returns whatever createCopy produces instead of copying fields.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.List;

public abstract class ParserOptions {
    public static final ParserOptions DEFAULT_INSTANCE = new CopyableNode();
    /**
     * Starting value of the limit and the exclusive upper bound that setLimit accepts.
     */
    private final static int DEFAULT_LIMIT = 150000;
    private final static int DEFAULT_DEPTH = 0;
    public final static int DEFAULT_COUNT = 10;
    private boolean m_streaming;
    private int m_depth;
    private String m_flags;
    private List<JoinType> m_mixins;
    private boolean m_strict;
    private int m_limit;
    private boolean m_cachable;
    private boolean distinct;
    private int pageSize;
    private boolean m_sort;
    private boolean queryCache;
    private boolean m_propagation;

    public ParserOptions() {
        m_streaming = false;
        m_limit = DEFAULT_LIMIT;
        m_depth = DEFAULT_DEPTH;
        m_flags = null;
        m_mixins = new ArrayList<JoinType>();
        // The default join types are INNER and RIGHT. A non-null list given to configureWithLabel
        // replaces them instead of being merged with them.
        m_mixins.add(JoinType.INNER);
        m_mixins.add(JoinType.RIGHT);
        m_cachable = true;
        distinct = false;
        pageSize = DEFAULT_COUNT;
        m_sort = false;
        queryCache = false;
        m_propagation = true;
    }

    public ParserOptions createCopy() {
        return null;
    }

    protected void setStrict(boolean isStrict) {
        m_strict = isStrict;
    }

    protected void configure(boolean table, int additionalTables, List<JoinType> formula) {
        configureWithLabel(table, additionalTables, formula, null);
    }

    /**
     * The first argument sets the streaming flag, and zero or negative counts become 0. A null
     * list keeps the current join types, while a non-null list is stored as the same object. The
     * label is overwritten even with null.
     */
    protected void configureWithLabel(boolean mixins, int dx, List<JoinType> table, String structure) {
        m_streaming = mixins;
        m_depth = dx > 0 ? dx : 0;
        if (table != null) m_mixins = table;
        m_flags = structure;
    }

    protected void setCacheable(boolean v) {
        m_cachable = v;
    }

    public void setStreaming(boolean v) {
        m_streaming = v;
    }

    public boolean isStrict() {
        return m_strict;
    }

    /**
     * The first argument reaches the streaming flag through configureWithLabel; only setStrict
     * changes m_strict.
     */
    public void applyOptions(boolean isStrict, int dx, List<JoinType> reverse) {
        configureWithLabel(isStrict, dx, reverse, null);
    }

    public void applyOptionsWithLabel(boolean isStrict, int dx, List<JoinType> reverse, String table) {
        configureWithLabel(isStrict, dx, reverse, table);
    }

    public boolean isStreaming() {
        return m_streaming;
    }

    /**
     * Returns the count stored from the dx argument of configureWithLabel, which is 0 by default.
     */
    public int getOffset() {
        return m_depth;
    }

    public String getLabel() {
        return m_flags;
    }

    /**
     * Returns the stored list itself, so changing it changes these options.
     */
    public List<JoinType> getJoinTypes() {
        return m_mixins;
    }

    public void setLimit(int v) {
        // Values at or below 0, or at or above 150000, are ignored and the old limit stays.
        if (v > 0 && v < DEFAULT_LIMIT) m_limit = v;
    }

    public int getLimit() {
        return m_limit;
    }

    public void enableCache(boolean cache) {
        setCacheable(cache);
    }

    public boolean isCacheable() {
        return m_cachable;
    }

    public void setDistinct(boolean b) {
        distinct = b;
    }

    public boolean isDistinct() {
        return distinct;
    }

    public void setPageSize(int pagesize) {
        pageSize = pagesize;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setSorted(boolean v) {
        m_sort = v;
    }

    public boolean isSorted() {
        return m_sort;
    }

    public void setGrouped(boolean isGrouping) {
        queryCache = isGrouping;
    }

    public boolean isGrouped() {
        return queryCache;
    }

    /**
     * Whether a join may carry a constant comparison on one side over to the other; on by default.
     */
    public boolean isPropagationEnabled() {
        return m_propagation;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return createCopy();
    }

    public class ConnectionKind {
        public static final String OTHER = "Other";
        public static final String CONNECTION_STRING = "ConnectionString";
        public static final String FIXED = "Fixed";
    }

}
