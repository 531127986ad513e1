/*
 * A cursor whose getCount always returns 0. findIndex delegates to computeIndex. addChoice adds
 * another NodeList2 directly through add instead of the parent's addChoice.
 */
package WelveVex;

class NodeList2 extends MultiPassCursor {

	public NodeList2() {
		super(true,"", null, null, null);
	}

	@Override
	public int findIndex(Cursor findNodes,EvalContext evalContext) {
		return computeIndex(  findNodes, evalContext );
	}

	@Override
	protected int getCount(RowValue xmlContext) {
		return 0;
	}

	@Override
	public void addChoice(RowValue xmlContext)
	{
		if (xmlContext instanceof NodeList2)
		{
			add(xmlContext);
		}
		else
		{
			super.addChoice(xmlContext);
		}
	}

}
