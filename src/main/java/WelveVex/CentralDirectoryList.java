/*
 * ObjectList whose get casts the stored item at an index to CentralDirectoryRecord.
 */
package WelveVex;

class CentralDirectoryList extends ObjectList
{
	public CentralDirectoryRecord get(int index)
	{
		return (CentralDirectoryRecord)this.items.get(index);
	}
}
