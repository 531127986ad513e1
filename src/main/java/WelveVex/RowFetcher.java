package WelveVex;

import java.util.List;

/**
 * A request for rows: execute starts it, query reads the rows it produced. Either may be called
 * again to run the request anew.
 */
interface RowFetcher
{
	void execute() throws Exception;

	List<MetadataTable> query() throws Exception;
}
