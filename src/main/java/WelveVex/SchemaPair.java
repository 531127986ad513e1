package WelveVex;

/**
 * Pairs a column with its constraint.
 *
 */
class SchemaPair
{
	/**
	 * The column
	 */
	public HostedDatabase column;
	
	/**
	 * The constraint
	 */
	public DelegatingLocation constraint;
}
