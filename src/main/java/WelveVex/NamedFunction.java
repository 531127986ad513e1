/*
 * Passes the name and TreeNode3 context to BaseCursor and adds nothing else.
 */
package WelveVex;

class NamedFunction extends BaseCursor
{
	public NamedFunction(String name, TreeNode3 context)
	{
		super(name, context);
	}
}
