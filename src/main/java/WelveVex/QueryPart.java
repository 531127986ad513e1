package WelveVex;

import java.util.Hashtable;

/**
 * Base class for the nodes that build the result of a query clause.
 */
public abstract class QueryPart
{
	private ClauseTracker root;
	private Query result;
	/**
	 * Shared by all instances with no synchronization; the first name generated ends in 1000.
	 */
	private static int sequence = 1000;
	public static final String alphabet = "HPC0123456789";

	public class Cache
	{
		private Hashtable<AbstractTaggedValue, CloneableArrayList<NamedNode>> entries = new Hashtable();

		public void put( AbstractTaggedValue t, CloneableArrayList<NamedNode> entry )
		{
			this.entries.put( t, entry );
		}

		/**
		 * Lookup takes a NamedNode while keys are AbstractTaggedValue, so a hit relies on equals
		 * matching across those types.
		 */
		public CloneableArrayList<NamedNode> get( NamedNode rootNode )
		{
			return ( this.entries.containsKey( rootNode ) ? this.entries.get( rootNode ) : null );
		}

	}

	/**
	 * Creates a new node for the specified tracker.
	 */
	public QueryPart( ClauseTracker vtk )
	{
		root = vtk;
	}

	/**
	 * Lazily built once and then reused; a null result is rebuilt on every call.
	 */
	public Query getResult()
		throws Exception
	{
		if(result == null)
		{
			result = loadResult();
		}

		return result;

	}

	private Query loadResult()
		throws Exception
	{
		return buildResult( root );
	}

	/**
	 * Builds the result for the specified tracker.
	 */
	protected abstract Query buildResult( ClauseTracker vtk )
		throws Exception;

	/**
	* This method is used to indicate, this node is resolved 
	* once and used many times. 
	*/
	public boolean isCacheable() 
	{
		return true;
	}


	/**
	 * Creates a new node for the current level of the specified tracker.
	 */
	public static QueryPart createNode( ClauseTracker tracker )
	{
		// Maps each clause level to its node class; any level not listed falls back to
		// SelectRewriter.
		switch ( tracker.getCurrentLevel() )
		{
			case Where :
				return new ChunkReader( tracker );
			case Join :
				return new JoinBuilder( tracker );
			case Grouping :
				return new GroupingNode( tracker );
			case Having :
				return new HavingSubqueryRewriter( tracker );
			case OrderBy :
				return new QueryRewriteBase( tracker );
			case Offset :
				return new LimitClauseInterceptor( tracker );
			case Limit :
				return new OffsetQueryRewriter( tracker );
			case SubSelect :
				return new SimpleTagHandler( tracker );
			case Union :
				return new BaseTagHandler( tracker );
			case SelectListItem :
				return new ClauseTrackerAdapter( tracker );
			case Full :
				return new NullResultFactory( tracker );
		}
		return new SelectRewriter( tracker );
	}

	public static String uniqueName( String prefix )

	{
		// Not atomic, so concurrent callers may receive duplicate names.
		return prefix + sequence++;
	}
}
