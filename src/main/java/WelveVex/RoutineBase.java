package WelveVex;

/**
 * Base routine class that provides helper methods for common tasks
 */
public abstract class RoutineBase 
{
	protected ValueConverter2 first;
	protected ValueConverter2 second;
	protected ColumnInfo2 source;
	
	protected boolean flag;
	
	/**
	 * Sets the current context for the routine
	 */
	protected void setContext(ColumnInfo2 source, ValueConverter2 second, ValueConverter2 first)
	{
		this.source = source;
		this.second = second;
		this.first = first;
	}
	
	protected void setFlag(boolean b)
	{
		this.flag = b;
	}
	
	/**
	 * Executes the function or procedure
	 * @param name The name of the function or procedure
	 */
	public abstract Object execute(String name, int nargs, int flag) throws DatabaseException;
	
	/**
	 * Returns the writer of the session, or the template when no session is given
	 */
	protected static ValueConverter2 leftOf(SessionContext context)
	{
		if (context != null)
			return context.getWriter();
		return ValueConverter2.template;
	}
	
	/**
	 * Returns the reader of the session, or the template when no session is given
	 */
	protected static ValueConverter2 rightOf(SessionContext context)
	{
		if (context != null)
			return context.getReader();
		return ValueConverter2.template;	
	}
	
	/**
	 * Returns true if item is one of the comma-separated entries of list,
	 * ignoring the spaces around each entry
	 */
	protected static boolean containsItem(String list, String item)
	{
		// A null or empty list or item never matches.
		if (StringUtils2.isEmpty(list) || StringUtils2.isEmpty(item))
			return false;
		
		// Parse the items from the string
		int i;
		// Entries are split on commas and the spaces around each are skipped: list "a, b ,c" with
		// item "b" matches.
		for (int startPos = 0; startPos < list.length(); startPos = i + 1)
		{
			i = list.indexOf(",", startPos);
			if (i == -1) i = list.length();
			
			// endPos is inclusive, so after trimming endPos - startPos + 1 is the entry length
			// that must equal the item's length.
			int endPos = i - 1;
			
			// Trim
			while (startPos < i && list.charAt(startPos) == ' ')
				startPos++;
			
			while (endPos > startPos && list.charAt(endPos) == ' ')
				endPos--;
			
			// Got what we want?
			if ((item.length() - 1) == (endPos - startPos) &&
				StringUtils2.regionMatches(item, 0, list, startPos, item.length()))
				return true;
			
		}
		
		return false;
	}
}
