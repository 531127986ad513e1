package WelveVex;

/**
 * An item formatter plugin: formats a table (the attributes of an item) with the given
 * parameters into text.
 */
public interface TableFormatterPlugin
{
	/**
	 * Formats the table with the parameters and returns the text.
	 */
	public String execute(MetadataTable table, String[] args) throws DatabaseException;

	/**
	 * The name the formatter is registered under.
	 */
	public String getName();
}
