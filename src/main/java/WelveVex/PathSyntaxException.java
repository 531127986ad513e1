/*
 * Signals a malformed path, carrying its message through SqlException.
 */
package WelveVex;

class PathSyntaxException extends SqlException
{

	public PathSyntaxException(String message)
	{
		super(message);
	}
}
