/*
 * Presents a list of candidate statements as one cursor. It reads from a cursor built for the
 * current candidate. When that cursor is exhausted, it builds one for the next candidate, reusing
 * the same connection, parameters, timeout, row limit, SQL and properties. getTables also goes on
 * to later candidates when the current one has no tables. After a read that fails with a
 * StatusError cause, getTables retries through hasNext, unless the ThrowsKeyNotFound setting is
 * true. The other methods forward to whichever delegate is current.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * A cursor implementation that moves to the next candidate when it gets StatusError
 */
class FailoverCursor implements ResultCursor3, SchemaChangeSet
{
	private DataMetadata[] candidates;
	/**
	 * Position in candidates of the delegate in use. It starts at 0, so the constructor needs at
	 * least one candidate.
	 */
	private int index = 0;
	private CdcReader connection;
	private Hashtable properties;
	private ResultCursor3 delegate;
	private BaseMetaData factory;
	private int queryTimeout, maxRows;
	private String sql;
	private ParamList params;

//-------------------------------------------------------------------------
	public FailoverCursor(BaseMetaData factory, CdcReader connection, DataMetadata[] candidates,
			ParamList params, int queryTimeout, int maxRows, String sql, Hashtable properties) throws DatabaseException
	{
		this.sql = sql;
		this.connection = connection;
		this.candidates = candidates;
		this.factory = factory;
		this.queryTimeout = queryTimeout;
		this.maxRows = maxRows;
		this.properties = properties;
		this.params = params;

		// The first cursor is created eagerly, so a failure for candidate 0 comes out of the
		// constructor.
		this.delegate = this.factory.createCursor(connection, this.candidates[index],
				this.params, this.queryTimeout, this.maxRows, this.sql, this.properties);
	}

//-------------------------------------------------------------------------
	public List<MetadataTable> getTables() throws Exception
	{
		List<MetadataTable> tables;
		
		try
		{
			tables = delegate.getTables();
		}
		catch(DatabaseException ex)
		{
			// Errors without a StatusError cause are rethrown. So is every error when
			// ThrowsKeyNotFound is true.
			if(!StringUtil2.hasCause(ex, StatusError.class) || factory.settings.getBoolean("ThrowsKeyNotFound", false))
				throw ex;

			// If hasNext finds more data, possibly by moving to the next candidate, getTables is
			// called again. With nothing left, an empty list is returned.
			if(hasNext())
				tables = getTables();
			else
				tables = new ArrayList<MetadataTable>();
			
		}

		//if there are no rows seek to a valid non-empty next cursor
		while((tables == null || tables.size() == 0) && hasNext())
			tables = delegate.getTables();
		
		return tables;
	}

//-------------------------------------------------------------------------
	public String getName() throws Exception
	{
		return delegate.getName();
	}

//-------------------------------------------------------------------------
	public List<MetadataTable> getViews() throws Exception
	{
		return delegate.getViews();
	}

//-------------------------------------------------------------------------
	public ColumnInfoList getMetaData() throws Exception
	{
		return delegate.getMetaData();
	}

//-------------------------------------------------------------------------
	public boolean hasNext() throws Exception
	{
		if(delegate.hasNext())
			return true;

		// When the delegate is exhausted and this is the last candidate, the cursor stays on it
		// and reports false.
		if(index + 1 >= candidates.length)
			return false;

		// The index moves and a new delegate replaces the old one. true is returned for the new
		// candidate without checking whether it has any rows.
		DataMetadata cs = candidates[++index];
		delegate.open();

		delegate = factory.createCursor(connection, cs, params, queryTimeout,
				maxRows, sql, properties);

		return true;
	}

//-------------------------------------------------------------------------
	public void open() throws Exception
	{
		delegate.open();
	}

//-------------------------------------------------------------------------
	public void accept(String metaData)
	{
		// Schema metadata goes to the delegate if it accepts it through either interface;
		// otherwise it is dropped.
		if(delegate instanceof SchemaChangeSet)
			((SchemaChangeSet)delegate).accept(metaData);
		else if(delegate instanceof Sink)
			((Sink)delegate).accept(metaData);
	}

//-------------------------------------------------------------------------
	public Exception getError()
	{
		return delegate.getError();
	}

//-------------------------------------------------------------------------
} // class
