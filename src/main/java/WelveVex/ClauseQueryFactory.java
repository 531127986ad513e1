package WelveVex;

/**
 * A node that builds the result of its clause level through create.
 */
abstract class ClauseQueryFactory extends QueryPart
{
	protected ClauseQueryFactory(ClauseTracker tracker)
	{
		super(tracker);
	}

	@Override
	protected Query buildResult(ClauseTracker tracker) throws Exception
	{
		return create(tracker);
	}

	/**
	 * The query for the tracker's level, or null when there is none.
	 */
	protected abstract Query create(ClauseTracker tracker) throws Exception;
}
