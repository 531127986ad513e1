package WelveVex;

import java.sql.ResultSet;

/**
 * Collects rows for a table: prepare, read the columns, build the statement, then read the rows.
 */
public interface RowCollector
{
	void prepare(ColumnInfo table) throws Exception;
	void setColumns(ColumnInfo2[] columns);
	ColumnInfo2[] getColumns();
	String getStatement() throws Exception;
	void readRows(ResultSet rs) throws Exception;
	void reset();
}
