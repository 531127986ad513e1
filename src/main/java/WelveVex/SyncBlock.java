package WelveVex;

import java.util.ArrayList;

/**
 * The statements of one updategram sync block, in document order. Each before/after pair of the
 * block is one SyncStatementBuilder; current is the pair being read, or null between pairs.
 */
class SyncBlock extends ArrayList<SyncStatementBuilder>
{
	public SyncStatementBuilder current = null;

	/**
	 * Appends a new, empty entry to the block and returns it.
	 */
	public SyncStatementBuilder add()
	{
		SyncStatementBuilder entry = new SyncStatementBuilder();
		add(entry);
		return entry;
	}
}
