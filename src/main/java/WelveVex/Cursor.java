/*
 * Row value that is also a list of row values, with the list's get(int) routed to getNode so both
 * kinds of access return the same element.
 */
package WelveVex;

import java.util.List;

interface Cursor extends RowValue, List<RowValue>
{
	public int getCount2();

	public RowValue getNode(int index);
	
	public void addNode(RowValue node);
	
	public int findIndex(Cursor selector, EvalContext context);
	
	@Override
	default RowValue get(int index)
	{
		return getNode(index);
	}
}
