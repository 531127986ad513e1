/*
 * Exposes the delegate's parameter access through ParameterSource when the delegate implements it.
 * Otherwise getParameterDefs returns an empty array and resolve and fetch return null. Each
 * resolve or fetch that reaches the delegate first adds 1 under counter 3 for resultSet, when a
 * reporter is present.
 */
package WelveVex;

class TrackedStatementWrapper extends DelegatingStatement
						implements ParameterSource
{
	protected TrackedStatementWrapper(
		SessionContext context,
		ResultSet2 jdbcStatement,
		VersionCheckReporter settings)
	{
		super(context, jdbcStatement, settings);
	}
	
	@Override
	public ColumnDescriptor[] getParameterDefs() {
		if (delegate instanceof ParameterSource)
			return ((ParameterSource)delegate).getParameterDefs();
		else
			return new ColumnDescriptor[0];
	}

	@Override
	public Object resolve(String name, int index) throws Exception  {
		if (delegate instanceof ParameterSource) 
		{
			if(reporter != null)
				reporter.addCount(resultSet, 3, 1);
			
			return ((ParameterSource)delegate).resolve(name, index);
		}
		else
			return null;
	}

	@Override
	public Object fetch(int slot) throws Exception {
		if (delegate instanceof ParameterSource) 
		{
			if(reporter != null)
				reporter.addCount(resultSet, 3, 1);
			
			return ((ParameterSource)delegate).fetch(slot);
		}
		else
			return null;
	}
}
