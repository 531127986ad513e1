package WelveVex;

import java.sql.Types;
import java.util.Iterator;

class ParameterResolver
{
	/**
	 * Replaces each parameter token in s with its formatted value; s is returned unchanged when
	 * p_List is null or empty.
	 */
	public String resolve( String s, ParamList p_List )
		throws DatabaseException
	{
		TokenStream tok = new TokenStream( s );
		StringBuilder builder = new StringBuilder();

		int iPosition = 1;
		if ( p_List != null )
		{
			if ( p_List.size() > 0 )
			{
				String sParam;
				int iPos = 0;
				while( ! tok.isEnd() )
				{
					try
					{
						Token tk = tok.nextToken();
						if ( tk.isParameter()  )
						{
							sParam = tk.text;
							// match the parameter.
							ColumnValue cv = findParameter( iPosition, sParam, p_List );
							// advance the position in the parameter list.
							if ( StringUtil2.isEqual("?", sParam) )
								iPosition++;

							// output everything up to this parameter.
							int len = tk.text.length();
							sParam = tok.getBuffered();

							// The buffer ends with the token text, so this cut keeps only what
							// precedes it; e.g. buffered "a = ?" (5) minus token length 1 gives 4.
							iPos = sParam.length() - len;

							builder.append( sParam.substring(0, iPos) );

							/* resolve the parameter to a value */
							builder.append( this.formatValue( cv ) );

							if ( builder.length() > 0 )
							{
								// One space is appended when whitespace follows the token; the
								// tokenizer is assumed to consume that character.
								if ( tok.getPosition() < s.length() )
								{
									if ( Character.isWhitespace(s.charAt( tok.getPosition() ) ) )
										builder.append( " " );
								}
							}

							tok.clearBuffer();
						}
					}
					catch(Exception ex )
					{
						// Any failure, including a parameter that is not found, is rethrown as
						// DatabaseException with the original as its cause.
						throw new DatabaseException("Resolver", ex.getMessage(), ex );
					}
				}

				// Text after the last parameter is still in the buffer and must be flushed here.
				sParam = tok.getBuffered();
				builder.append( sParam );
				return builder.toString();
			}
		}

		return s;
	}

	protected String formatValue( ColumnValue cv )
	{
		String s = cv.formatDefault();
		// A null formatted value becomes the SQL literal NULL, never quoted.
		if ( s == null )
			return "NULL";
		
		// The column length is what gets passed as the type code here.
		if ( this.needsQuoting(cv.getLength()) )
		{
			StringBuilder b = new StringBuilder( s.length() + 2 );
			b.append( "'" );
			// Embedded single quotes are doubled, so O'Brien becomes 'O''Brien'.
			b.append( s.replace("'", "''") );
			b.append( "'" );
			return b.toString();
		}
		else
			return s;
	}

	/**
	 *  Determines whether the specified type must be quoted 
	 *  when inserting into a text statement.
	 *
	 */
	protected boolean needsQuoting( int type )
	{
		switch ( type )
		{
			case Types.VARCHAR :
			case Types.DATE :
			case Types.TIME :
			case Types.TIMESTAMP :
				return true;
		}

		return false;
	}

	public static ColumnValue findParameter( int iPosition, String sParam, ParamList p_List )
		throws DatabaseException
	{
		// find the parameter.
		ColumnValue cv;

		// try to match right name.
		if ( sParam != null )
		{
			for (Iterator k = p_List.iterator(); k.hasNext(); )
			{
				cv =  (ColumnValue) k.next();
				String pn = cv.getName();
				
				// a leading @ is skipped on both names.
				if ( StringUtil2.equalsFrom(sParam, sParam.startsWith("@") ? 1 : 0,
								      pn, pn.startsWith("@") ? 1 : 0) )
					return cv;
			}
		}

		// try for a match based on order.
		for (Iterator k = p_List.iterator(); k.hasNext(); )
		{
			cv =  (ColumnValue) k.next();
			String pn = cv.getName();
			if ( StringUtil2.equalsFrom(pn, pn.startsWith("@") ? 1 : 0, 
							      iPosition + "", 0) )
				return cv;
		}

		// Thrown when neither the name nor the position matches any entry.
		throw new DatabaseException( "Resolver", Messages3.format("Parameter {0} was not found in the parameter collection.", iPosition) );
	}
}
