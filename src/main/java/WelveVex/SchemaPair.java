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
	public ColumnInfo3 column;
	
	/**
	 * The constraint
	 */
	public DelegatingLocation constraint;
}
