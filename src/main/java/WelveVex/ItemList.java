/*
 * Narrows the inherited item list so get returns TransferState entries.
 */
package WelveVex;

class ItemList extends ObjectList
{
	public TransferState get(int aIndex)
	{
		return (TransferState) items.get(aIndex);
	}
}
