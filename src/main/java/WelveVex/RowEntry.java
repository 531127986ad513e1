package WelveVex;

/**
 * 结果Schema表结构的基本属性的封装，包括以下元素：
 * <ul>
 * <li>一个结果Schema表结构；</li>
 * <li>关于本字段在数据表之中的字段位置，如果没有取值，则该值为[Integer.MIN_VALUE]，通过[getPosition]方法来联结；</li>
 * <li>缓存的针对字段值的哈地址；</li>
 * </ul>
 */
class RowEntry
        extends ValueHolder3<QueryNode2> {
    /**
     * 未设置的字段取值
     */
    public final static int UNSET = -Integer.MAX_VALUE - 1;
    /**
     * 针对取值的缓存
     */
    private int cachedHash = -1;
    /**
     * Starts as UNSET, which equals Integer.MIN_VALUE.
     */
    private int position = UNSET;
    private EntryComparator comparator;
    /**
     * 是否已经调整过行索引
     */
    private boolean skipped;

    /**
     * 带有特定取值的字段本身
     */
    public RowEntry(QueryNode2 entry, EntryComparator comp) {
        super(entry);
        this.comparator = comp;
    }
    /**
     * 获取本字段的比较器
     */
    public EntryComparator getComparator() { return comparator; }

    /**
     * 设置本字段在当前行记录中的索引记录。
     * @param index the specified position.
     * @param ctx the evaluation context.
     */
    public void assignPosition(int index, EvalContext ctx) {
        // The position is set only once; later calls, and calls passing UNSET, change nothing.
        if (position != UNSET || index == UNSET) return;
        position = index;
        QueryNode2 entry = getValue();
        // An index equal to the count gets no key, as there is no value at that position to
        // resolve.
        if (index == entry.getCount()) return;
        String content = ConstantsHolder.resolveValue(entry, index, ctx).getValue();
        entry.setKey(content);
    }
    /**
     * 如果本字段还未设置当前行记录的索引记录，尝试更新本记录。
     * @param lookup the Schema table meta data provider.
     */
    public boolean resolvePosition(TableMetaCache lookup) throws Exception {
        if (position != UNSET) return true;
        ColumnInfo2 md = lookup.getMetaData(getValue());
        if (md == null) return false;
        position = md.getPosition();
        return true;
    }
    /**
     * 如果尚未调整过，则将当前行记录的索引减去指定数量。
     * @param count the number of rows to skip.
     */
    public void skipRows(int count) throws Exception {
        // Works only once per entry, so a second call cannot shift the index twice.
        if (skipped) return;
        skipped = true;
        // Changes a duplicate and stores it, leaving the earlier value object untouched.
        QueryNode2 entry = getValue().duplicate();
        entry.setIndex(entry.getIndex() - count);
        setValue(entry);
    }

    /**
     * 获取字段所属的表名称。
     *
     * @return the table name
     */
    public String getName() {
        return getValue().getSettings().getName();
    }

    /**
     * 判断本字段是否已经到达尾部。
     *
     * @return true if field is the last entry.
     */
    public boolean isFinished() {
        return getValue().isLeaf();
    }
    /**
     * True when the field carries a value propagated into it, so it can be compared by value.
     */
    public boolean isPropagated() {
        return getValue().hasValue();
    }
    /**
     * 获取本字段的当前行记录的索引记录。
     *
     * @return the position of order by field.
     */
    public int getPosition() { return position; }
    /**
     * 比较两个字段的数据记录先后顺序。
     *
     @param entry the right entry.
     @return the comparison result.
     */
    public int compareWith(RowEntry entry) {
        return comparator.compare(this, entry);
    }
    /**
     * 计算并缓存字段的哈希值。
     *
     @return the hash code.
     */
    @Override
    public int hashCode() {
        // -1 doubles as the "not yet computed" mark: a real hash of -1 is computed again on each
        // call. Finished entries always report -1.
        if ((cachedHash == -1) && !isFinished()) {
            String n = getValue().getSettings().getName();
            String q = getValue().getName2();
            // Example: settings name "T" and name "Id" hash as "tid", so the result ignores case.
            cachedHash = (n + q).toLowerCase().hashCode();
        }
        return cachedHash;
    }
    /**
     * 判断字段是否相同。
     *
     @param other the object.
     @return true if both have the same hash code.
     */
    @Override
    public boolean equals(Object other) {
        // Equality rests on the hash alone, so two different entries with equal hashes count as
        // equal.
        if (this == other) return true;
        if (!(other instanceof RowEntry)) return false;
        return hashCode() == other.hashCode();
    }
    /**
     * 字段的位置比较器，以字段名称和取值的顺序来定义比较的顺序。
     */
    public static class PositionComparator
            implements EntryComparator {
        EvalContext ctx;
        /**
         * Constructor.
         *
         @param ctx the evaluation context.
         */
        public PositionComparator(EvalContext ctx) {
            this.ctx = ctx;
        }
        /**
         * 比较两个字段的数据记录先后顺序。
         *
         @param lv the left entry.
         @param rv the right entry.
         @return the comparison result.
         */
        public int compareEntries(RowEntry lv, RowEntry rv) {
            if (lv == rv) return 0;
            QueryNode2 left = lv.getValue();
            QueryNode2 right = rv.getValue();
            // Two leaf entries compare by their values; otherwise by name, then by settings name,
            // both ignoring case.
            if (left.isLeaf() && right.isLeaf()) {
                return left.compareToRow(right, ctx);
            }
            String l = left.getName2();
            String r = right.getName2();
            int c = StringUtils.compareIgnoreCase(l, r);
            if (c != 0) return c;
            l = left.getSettings().getName();
            r = right.getSettings().getName();
            return StringUtils.compareIgnoreCase(l, r);
        }
        /**
         * 比较两个字段的数据记录先后顺序。
         *
         @param lv the left entry.
         @param rv the right entry.
         @return the comparison result.
         */
        @Override
        public int compare(RowEntry lv, RowEntry rv) {
            return compareEntries(lv, rv);
        }
    }

}
