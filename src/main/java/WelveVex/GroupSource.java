package WelveVex;

import java.util.List;

/**
 * The columns of one source table, as grouped by ColumnResolver.ColumnIndex.groupByTable, with the
 * index the table is given in the result source.
 */
public interface GroupSource
{
    int getIndex();

    void setIndex(int index);

    List<QueryNode2> getColumns();

    void addColumn(QueryNode2 column);
}
