package WelveVex;

/**
 * A store that holds its tables in memory and gives the registry of a table's rows by name.
 */
public interface MemoryTableStore
{
	/**
	 * The registry of the rows of the table, or null when the store has no such table.
	 */
	ColumnRegistry create(TableReference table) throws Exception;
}
