/*
 * Carries a list of named nodes as a request built with MergeMode.MERGE_INSERT.
 */
package WelveVex;

public class MergeInsertRequest extends ResultWrapper2 
{
	private CloneableArrayList<NamedNode> items;

	public MergeInsertRequest(CloneableArrayList<NamedNode > items)
	{		
		super(MergeMode.MERGE_INSERT);
		this.items = items;
	}
	
	public CloneableArrayList<NamedNode> getItems()
	{
		return items;
	}
	
}
