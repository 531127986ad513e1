package WelveVex;

/**
 * Filters the data a terminal shell channel receives before it is dispatched, for example to
 * remove terminal escape sequences.
 */
public interface TerminalEscapeFilter
{
	/**
	 * Returns the data to dispatch in place of the given data.
	 */
	byte[] filter(byte[] data);
}
