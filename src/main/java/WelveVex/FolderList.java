package WelveVex;

/**
 * Typed view of the list that casts each item to TableState, the folders of a 7z archive.
 */
class FolderList extends ObjectList
{
	public TableState get(int aIndex)
	{
		return (TableState) items.get(aIndex);
	}
}
