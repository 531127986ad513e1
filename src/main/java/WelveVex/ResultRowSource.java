/*
 * Serves rows from an in-memory list as a result set, reading each cell either by position from a
 * row's vector or by name from the row's item. Which of the two applies is decided per column in
 * buildColumnNames and stored in columnMap, and a first row flagged as a header supplies a
 * name-to-position map. initialize and bindValue rebuild the mapping, while currentValue and
 * resetState save and restore the list together with its mapping so callers can switch row sets.
 * Cell values equal to the configured null marker come back as null.
 */
package WelveVex;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

class ResultRowSource extends BaseResultSet {

    /**
     * Marks a column that is read by its parsed name; buildColumnNames writes the same value as
     * the literal -2.
     */
    private static final int UNMAPPED_INDEX = -2;

    /**
     * One entry per column definition: an index of 0 or more reads a vector slot, and a negative
     * index reads by name from the row's item.
     */
    private ColumnMapping[] columnMap;
    private List<Column3> rows;
    /**
     * Optional value that getRawValue turns into null, compared with equals.
     */
    private Object nullMarker;
    private boolean lowercaseNames;
    private boolean preferTableAlias;
    private boolean includeTableName;

    /**
     * Defaults: names keep their case, the alias is preferred over the table name, and table names
     * are not added to lookup keys.
     */
    public ResultRowSource(Connection2 connection, StatementNode columnSet, List<Column3> rowList) {
        super(connection, columnSet);
        this.rows = rowList;
        this.lowercaseNames = false;
        this.preferTableAlias = true;
        this.includeTableName = false;
    }

    @Override
    public void initialize(Hashtable<String, ColumnInfoList> lookupTable) throws Exception {
        super.initialize(lookupTable);
        // The mapping needs columnDefs, which the base initialize sets up, so it must run after
        // super.initialize.
        this.buildColumnNames();
    }

    @Override
    void bindValue(Object dataSet) throws Exception {
        this.rows = (List) dataSet;
        this.columnMap = null;
        this.buildColumnNames();
        this.setRowCount(-1);
    }

    public void setNullMarker(Object nullMarker) {
        this.nullMarker = nullMarker;
    }

    public void setIncludeTableName(boolean includeTableName) {
        this.includeTableName = includeTableName;
    }

    public void setLowercaseNames(boolean lowercaseNames) {
        this.lowercaseNames = lowercaseNames;
    }

    public void setPreferTableAlias(boolean preferTableAlias) {
        this.preferTableAlias = preferTableAlias;
    }

    /**
     * The current column mapping is reused, so the new rows must keep the same layout and header
     * positions.
     */
    public void replaceRows(List<Column3> rows) {
        RowState newState = new RowState();
        newState.columns = this.columnMap;
        newState.rows = rows;
        this.resetState(newState);
    }

    @Override
    public int getRowCount() {
        if (this.rows == null) {
            return 0;
        }
        return this.rows.size();
    }

    @Override
    public int getAvailableRowCount() {
        return this.getRowCount();
    }

    /**
     * Returns a snapshot of the current list and mapping references for later use with resetState.
     */
    @Override
    public Object currentValue() {
        RowState state = new RowState();
        state.columns = this.columnMap;
        state.rows = this.rows;
        return state;
    }

    @Override
    public void resetState(Object rowState) {
        RowState state = (RowState) rowState;
        this.columnMap = state.columns;
        this.rows = state.rows;
        super.resetState(rowState);
    }

    @Override
    public boolean next() throws Exception {
        // A null list, as left by close, yields no rows instead of reaching the base navigation.
        if (this.rows == null) {
            return false;
        }
        return super.next();
    }

    @Override
    public boolean previous() throws Exception {
        if (this.rows == null) {
            return false;
        }
        return super.previous();
    }

    @Override
    public void close() throws Exception {
        // A second close is ignored.
        if (this.closed) {
            return;
        }
        this.columnMap = null;
        this.rows = null;
        super.close();
    }

    /**
     * Index 0 or more: take that slot from the row's vector, or null when the row is shorter.
     * Negative index: look up the column's full name on the row's item, unless the row is flagged.
     * Example: index 2 on a vector [a, b, c] gives c, and index 3 gives null.
     */
    @Override
    public String getRawValue(int columnIndex) throws Exception {
        ColumnMapping info = this.columnMap[columnIndex];
        int mappedIndex = info.index;
        String value = null;
        Column3 row = this.rows.get(this.rowIndex);
        // A null entry in the list reads as null for every column.
        if (row == null) {
            return null;
        }
        if (mappedIndex > -1) {
            Vector cells = ((Row) row).getVector();
            if (cells.size() > mappedIndex) {
                value = (String) cells.get(mappedIndex);
            }
        } else if (!row.isFlag()) {
            value = ((Row) row).getItem().getValue(info.columnName.fullName, true);
        }
        if (this.nullMarker != null && this.nullMarker.equals(value)) {
            return null;
        }
        return value;
    }

    /**
     * Builds columnMap from columnDefs. A definition with no comment text is read by parsed name
     * (-2). Otherwise, if the first row is flagged, its map is searched for a position and a miss
     * gives -1; without headers the index is -1 and the name is built from the table and column
     * text.
     */
    private void buildColumnNames() throws Exception {
        HashMap headers = null;
        if (this.rows != null && this.rows.size() > 0 && ((Row) this.rows.get(0)).isFlag()) {
            headers = ((Row) this.rows.get(0)).getMap();
        }
        if (this.columnDefs == null) {
            this.columnMap = new ColumnMapping[0];
            return;
        }
        this.columnMap = new ColumnMapping[this.columnDefs.size()];
        for (int i = 0; i < this.columnDefs.size(); ++i) {
            ColumnMapping info = new ColumnMapping();
            ValueHolder2 column = this.columnDefs.get(i).getMetadata();
            if (!StringUtil2.hasText(column.comment)) {
                info.index = -2;
                info.columnName = Utils.parseItemName(column.text);
            } else if (headers != null && column.text != null) {
                String lookupKey;
                // Example: with includeTableName set, lowercaseNames off, preferTableAlias on,
                // alias o and text Id, the key is o.id; if that key is absent, the exact text Id
                // is tried.
                if (this.lowercaseNames || !this.includeTableName) {
                    lookupKey = column.text.toLowerCase();
                } else {
                    String owner = this.preferTableAlias ? column.getOwner().getAlias() : column.getOwner().getTableName();
                    // When the owner has text, the key is the lowercased qualified form; the
                    // plain column text is used only when the owner is empty.
                    lookupKey = StringUtil2.hasText(owner) ? (owner + "." + column.text).toLowerCase() : column.text.toLowerCase();
                }
                Object index = null;
                if (headers.containsKey(lookupKey)) {
                    index = headers.get(lookupKey);
                } else if (headers.containsKey(column.text)) {
                    index = headers.get(column.text);
                }
                if (index != null) {
                    // Header map values are cast to Integer, so the map must hold Integer
                    // positions.
                    info.index = (Integer) index;
                } else {
                    info.index = -1;
                }
            } else {
                String name;
                info.index = -1;
                if (this.includeTableName) {
                    name = column.getOwner().getTableName();
                    // When the owner has no table name, the schema name is used instead.
                    if (name == null && this.schema != null) {
                        name = this.schema.getName();
                    }
                    name = name + "." + column.text;
                } else {
                    name = column.text;
                }
                if (name != null) {
                    String normalized = StringUtil2.normalizeName(name, true);
                    if (column != null) {
                        info.columnName = Utils.parseItemName(normalized);
                        // If the normalized name cannot be parsed, the column text is unquoted in
                        // place on the metadata and parsed again.
                        if (info.columnName == null) {
                            column.text = StringUtil2.unquote(column.text);
                            info.columnName = Utils.parseItemName(column.text);
                        }
                    }
                }
            }
            this.columnMap[i] = info;
        }
    }

    /**
     * Saved pairing of a row list with the column mapping built for it.
     */
    class RowState {
        public List<Column3> rows;
        public ColumnMapping[] columns;
    }

    class ColumnMapping {
        public int index;
        public QueryParams columnName;
    }
}
