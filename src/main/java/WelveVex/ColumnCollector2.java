/*
 * Gathers the column descriptions a metadata reader hands over into the columns list, in arrival
 * order; readRowChecked does nothing, so reported errors are dropped and the retry flag is left as
 * it was.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.List;

/**
 * A class for collecting column objects.
 */
class ColumnCollector2 implements ResultReader2 {
    List<ColumnInfo2> columns = new ArrayList<ColumnInfo2>();

    @Override
    public void readRow(ColumnMetadataReader dataReader, TableReference item, NamedNode alias, ColumnInfo2 columnInfo) {
        columns.add(columnInfo);
    }

    @Override
    public void readRowChecked(ColumnMetadataReader dataReader, TableReference item, NamedNode alias, DatabaseException ex, boolean[] retry) {
    }
}
