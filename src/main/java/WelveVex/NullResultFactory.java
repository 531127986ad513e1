/*
 * Query factory whose create always returns null, whatever the tracker.
 */
package WelveVex;

class NullResultFactory extends ClauseQueryFactory
{
	public NullResultFactory(ClauseTracker tracker)
	{
		super(tracker);
	}

	@Override
	protected Query create(ClauseTracker tracker) throws Exception
	{
		return null;
	}
}
