package WelveVex;

import java.sql.ResultSet;

/**
 * Collects rows for a table: prepare, read the columns, build the statement, then read the rows.
 */
public interface RowCollector
{
	void prepare(TableReference table) throws Exception;
	void setColumns(ColumnInfo2[] columns);
	ColumnInfo2[] getColumns();
	String getStatement() throws Exception;
	void readRows(ResultSet rs) throws Exception;
	void reset();

	/** Sets the table the bulk copy writes to. */
	void setTable(TableReference table);

	/** Sets, for each target column, the index of its source column. */
	void setColumnIndex(int[] index);

	/** The name of the table the bulk copy writes to. */
	String getTableName();

	/** Writes the rows of the source to the table in one bulk copy. */
	void write(BulkDataSource source) throws Exception;
}
