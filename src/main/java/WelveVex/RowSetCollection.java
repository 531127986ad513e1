/*
 * Keeps distinct rows read from a cursor; addRowFiltered returns null when an equal row is already
 * in the set.
 */
package WelveVex;

import java.util.HashSet;

class RowSetCollection extends HashSet<ItemList6> {
    private EvalContext context;

    public RowSetCollection(EvalContext context) {
        this.context = context;
    }

    private ItemList6 buildRow(ResultSet2 cursor, int[] positions) throws Exception {
        ColumnInfo2[] metadata = cursor.getColumns();
        MaskedComparableList item = new MaskedComparableList(context);
        if (positions == null) {
            item.ensureCapacity(metadata.length);
        }

        for (int i = 0; i < metadata.length; i++) {
            // A column is kept when positions is null, too short, or nonzero there: positions {1,
            // 0} over three columns keeps columns 0 and 2.
            if (positions == null || i >= positions.length || (positions[i] != 0)) {
                item.append(new DecimalValue(cursor.getValue(i), metadata[i].getDataType(), context.isUseRsbTime()));
            }
        }

        return item;
    }

    ItemList6 addRow(ResultSet2 cursor) throws Exception {
        return addRowFiltered(cursor, null);
    }

    ItemList6 addRowFiltered(ResultSet2 cursor, int[] positions) throws Exception {
        ItemList6 item = buildRow(cursor, positions);
        int size = this.size();
        this.add(item);
        if (size == size()) {
            return null;
        }

        if (positions == null) {
            return item;
        }

        // The set holds the projected row, but the caller gets the full row rebuilt from the
        // cursor.
        return buildRow(cursor, null);
    }
}
