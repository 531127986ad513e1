package WelveVex;

/**
 * The key columns of a table: its primary key columns and the columns that reference another
 * table, with the lookups of a column list.
 */
public class ColumnReferenceSet extends ColumnInfoList
{
    public ColumnReferenceSet(ColumnInfo2[] columns)
    {
        super(columns);
    }
}
