package WelveVex;

/**
 * Indicates an invalid use of a break statement.
 */
public class BreakException extends CodeLocationException
{

	/**
	 * Raised when rsb:break appears outside a construct that allows it.
	 */
	public BreakException(TreeNode node)
	{
		super("rsb:break", "rsb:break can only be used within a enum or call", node);
	}

}
