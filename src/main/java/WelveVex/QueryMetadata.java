package WelveVex;

import java.util.List;

/**
 * Column info for the select items of a query that ran against the cache. The items of the
 * statement and the items that were sent (with some functions unwrapped) stand side by side: an
 * item is matched to the result column at the place of its sent item, and takes the metadata of
 * the source column of its name where that is known.
 */
class QueryMetadata extends ResultBuilder {
    private List<NamedNode> items;
    private List<NamedNode> sentItems;
    private ColumnInfo2[] sourceColumns;
    private ColumnInfo2[] resultColumns;

    public QueryMetadata(List<NamedNode> items, List<NamedNode> sentItems, ColumnInfo2[] sourceColumns,
            ColumnInfo2[] resultColumns) {
        this.items = items;
        this.sentItems = sentItems;
        this.sourceColumns = sourceColumns;
        this.resultColumns = resultColumns;
    }

    /**
     * The table is not looked at; an item that is neither a source column nor sent gives null.
     */
    @Override
    public ColumnInfo2 build(TableReference namedTable, NamedNode transform) throws Exception {
        if (transform == null) {
            return null;
        }
        if (sourceColumns != null) {
            for (ColumnInfo2 column : sourceColumns) {
                if (column != null && StringUtils2.equalsIgnoreCase(column.getName(), transform.getName())) {
                    return column;
                }
            }
        }
        if (items == null || indexOf(items, transform) < 0 || resultColumns == null) {
            return null;
        }
        int sent = indexOf(sentItems, transform);
        return (sent >= 0 && sent < resultColumns.length) ? resultColumns[sent] : null;
    }

    /**
     * The place of the item in the list: the same node, else the first of the same alias and name,
     * ignoring case; -1 when none.
     */
    private static int indexOf(List<NamedNode> list, NamedNode item) {
        if (list == null) {
            return -1;
        }
        int index = list.indexOf(item);
        if (index >= 0) {
            return index;
        }
        for (int i = 0; i < list.size(); i++) {
            NamedNode other = list.get(i);
            if (other != null && StringUtils2.equalsIgnoreCase(other.getAlias(), item.getAlias())
                    && StringUtils2.equalsIgnoreCase(other.getName(), item.getName())) {
                return i;
            }
        }
        return -1;
    }
}
