package WelveVex;

/**
 * Represent a name pattern
 *
 */
final class NamePattern 
{
	/**
	 * The name pattern
	 */
	public final String pattern;
	
	/**
	 * The alias
	 */
	public final String alias;
	
	public NamePattern(String pattern, String alias)
	{
		this.pattern = pattern;
		this.alias = alias;
	}
	
	/**
	 * Returns true if the pattern is the wildcard "*"
	 */
	public boolean isWildcard()
	{
		// Only the exact string "*" counts; a null pattern gives false.
		return "*".equals(pattern);
	}
}
