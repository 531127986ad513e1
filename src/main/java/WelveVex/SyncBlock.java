package WelveVex;

import java.util.ArrayList;

/**
 * The statements of one updategram sync block, in document order. Each before/after pair of the
 * block is one KeysetPageBuilder; current is the pair being read, or null between pairs.
 */
class SyncBlock extends ArrayList<KeysetPageBuilder>
{
	public KeysetPageBuilder current = null;

	/**
	 * Appends a new, empty entry to the block and returns it.
	 */
	public KeysetPageBuilder add()
	{
		KeysetPageBuilder entry = new KeysetPageBuilder();
		add(entry);
		return entry;
	}
}
