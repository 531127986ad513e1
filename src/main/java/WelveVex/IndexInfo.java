package WelveVex;

import java.util.Hashtable;

/**
 * The row-id state a JsonRowParser hands out with configureParser and takes back with
 * setIndexInfo: the row counts and, for flattened documents, the array column names and the
 * index of each array path in them.
 */
public class IndexInfo
{
	public int[] counts;
	public String[] names;
	public Hashtable<String, Integer> indexes;

	public IndexInfo(int[] counts, String[] names, Hashtable<String, Integer> indexes)
	{
		this.counts = counts;
		this.names = names;
		this.indexes = indexes;
	}
}
