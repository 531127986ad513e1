package WelveVex;

/**
 * The CloneableArrayList under the name the node classes use; its clone is again an
 * ExpressionList2.
 */
public class ExpressionList2<T> extends CloneableArrayList<T>
{
	public ExpressionList2()
	{
		super();
	}

	public ExpressionList2( int capacity )
	{
		super( capacity );
	}

	/**
	 * Deep copy for Convertible items; other items are shared with the original.
	 */
	@Override
	public Object clone()
	{
		return copyItems( this, new ExpressionList2<>( size() ) );
	}
}
