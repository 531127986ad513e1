package WelveVex;

import java.util.ArrayList;

public class ExpressionList2<T> extends ArrayList<T> implements Convertible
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
		ExpressionList2 list = new ExpressionList2<>( size() );

		for( Object item : this )
		{
			if( item instanceof Convertible )
				list.add( ( (Convertible)item ).clone() );
			else
				list.add( item );
		}

		return list;
	}

	public void removeAt( int index )
	{
		remove( index );
	}
}
