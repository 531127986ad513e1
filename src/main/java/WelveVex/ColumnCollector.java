/*
 * Receives column rows from a metadata reader through readRow and gathers the kept columns in a
 * QueryStats, which getResult returns. For wildcard select items it drops read-only columns and
 * pseudo columns not listed for their table, and it looks the list up once per table in a lazy
 * cache. Other items are always kept under their alias. With filterPseudo on, a missing column
 * description gets a placeholder and COLUMN_NOT_FOUND errors are marked as skippable. Errors from
 * the pseudo-column lookup are stored for getError instead of thrown.
 */
package WelveVex;

import java.util.Hashtable;
import java.util.List;

/**
 * Collects column information and optionally checks column existence.
 */
class ColumnCollector implements ResultReader2 {
    /**
     * Last exception from the pseudo-column lookup in readRow; readRow keeps going and still adds
     * that column.
     */
    private Exception error;
    private QueryStats stats;
    /**
     * When true, makeColumn marks every column nullable and neither key nor unique.
     */
    private boolean includePseudo = false;
    private boolean filterPseudo = false;
    /**
     * Pseudo-column names per upper-cased table name, created on first use by isPseudoColumn.
     */
    private Hashtable<String, List<String>> cache;
    private String catalog;

    public ColumnCollector(boolean filterPseudo) {
        this.stats = new QueryStats();
        this.filterPseudo = filterPseudo;
    }

    public void setIncludePseudo(boolean includePseudo) {
        this.includePseudo = includePseudo;
    }

    public void setCatalog(String catalog) {
        this.catalog = catalog;
    }

    @Override
    public void readRow(ColumnMetadataReader name, TableReference table, NamedNode columnItem, ColumnInfo2 c) {
        // With filterPseudo, a column that has no description gets a placeholder built from the
        // item name and the target table (empty when table is null), so the code below has
        // something to read.
        if (filterPseudo) {
            String targetTable = table != null ? table.getTable() : "";
            String targetColumn = columnItem.getName();
            if (c == null) {
                c = new ColumnInfo2(-1, "", "", targetTable, targetColumn, 12, 0, 2000, 0, 0, false, false, false, true, true, false, false, null, null, null);
            }
        }

        String tableName = c.getTable();
        String columnName = c.getColumnName();
        // The reference's alias replaces the column's own table name, and the alias is what
        // isPseudoColumn and makeColumn receive.
        if (table != null) {
            tableName = table.getAlias();
        }
        boolean skipColumn = false;
        // Pseudo and read-only columns are filtered only for WildcardSelectItem nodes. Other nodes
        // are never skipped and use their alias as the column name.
        if (columnItem instanceof WildcardSelectItem) {
            try {
                if (StringUtil2.toBoolean(c.getAttribute("IsPseudoColumn"), false) && !isPseudoColumn(tableName, columnName)) {
                    // Pseudo columns that are not listed for the table are skipped.
                    skipColumn = true;
                } else if (c.isReadOnly()) {
                    // Read-only columns are skipped.
                    skipColumn = true;
                }
            } catch (Exception e) {
                this.error = e;
            }
        } else {
            columnName = columnItem.getAlias();
        }

        if (!skipColumn) {
            // The index is the count of columns kept so far, so skipped columns leave no gaps:
            // keeping the first and third of three columns gives indexes 0 and 1.
            stats.add(makeColumn(stats.count(), c, tableName, columnName));
        }
    }

    @Override
    public void readRowChecked(ColumnMetadataReader name, TableReference table, NamedNode node, DatabaseException e, boolean[] skip) {
        // Only with filterPseudo does a COLUMN_NOT_FOUND error set skip[0]; other errors and modes
        // leave the flag untouched.
        if (filterPseudo) {
            if (StringUtil2.sameText(e.getErrorCode(), "COLUMN_NOT_FOUND")) {
                skip[0] = true;
            }
        }
    }

    public QueryStats getResult() {
        return stats;
    }

    public Exception getError() {
        return this.error;
    }

    private UpperCaseColumnInfo makeColumn(int i, ColumnInfo2 info, String table, String name) {
        UpperCaseColumnInfo c;
        if (includePseudo) {
            c = new UpperCaseColumnInfo(i, info.getCatalog(), info.getSchema(), info.getTable(), table, name, name, info.getDataType(), info.getSubType(), info.getColumnSize(),
                    info.getPrecision(), info.getScale(), info.isAutoIncrement(), info.isCaseSensitive(), info.isReadOnly(), true, info.isSearchable(), false, false, info.getDefaultValue(), info.getRemarks(),
                    HeaderListUtil.toPairList(info));
        } else {
            c = new UpperCaseColumnInfo(i, info.getCatalog(), info.getSchema(), info.getTable(), table, name, name, info.getDataType(), info.getSubType(), info.getColumnSize(),
                    info.getPrecision(), info.getScale(), info.isAutoIncrement(), info.isCaseSensitive(), info.isReadOnly(), info.isNullable(), info.isSearchable(), info.isKey(), info.isUnique(), info.getDefaultValue(),
                    info.getRemarks(), HeaderListUtil.toPairList(info));
        }
        return c;
    }


    @SuppressWarnings("unchecked")
    private boolean isPseudoColumn(String table, String column) throws Exception {
        List<String> pseudoColumns;

        if (cache == null) {
            cache = new Hashtable<String, List<String>>();
        }
        // A null table shares the empty-string key, and upper-casing makes the cache ignore the
        // case of table names.
        String key = table != null ? table.toUpperCase() : "";
        if (cache.containsKey(key)) {
            pseudoColumns = cache.get(key);
        } else {
            pseudoColumns = ColumnFactory.getPseudoColumns(this.catalog, table);
            cache.put(key, pseudoColumns);
        }

        if (ColumnFactory.containsName(pseudoColumns, column)) {
            return true;
        }

        return false;
    }
}
