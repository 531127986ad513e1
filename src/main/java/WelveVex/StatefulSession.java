/*
 * Tracks a session's state, access and creation times and optional pool holder, and copies its
 * properties in and out as Hashtables. Executing it opens it unless opening is deferred, and
 * release closes it, marking it detached instead when a holder is set and it was still new.
 */
package WelveVex;

import java.util.Enumeration;
import java.util.Hashtable;

public class StatefulSession extends ProviderConnection implements Executable
{

	public StatefulSession(String name)
	{
		super(name);
		state = 0;
		accessTime = 0L;
		creationTime = 0L;
		// Creation time is taken when the session is built; access time stays zero until
		// setAccessTime.
		creationTime = System.currentTimeMillis();
	}

	@Override
	public StatementResolver createResolver()
	{
		return new SessionStatementResolver();
	}

	public int getState()
	{
		return state;
	}

	public long getAccessTime()
	{
		return accessTime;
	}

	public long getCreationTime()
	{
		return creationTime;
	}

	public void setState(int value)
	{
		state = value;
	}

	public void setAccessTime(long value)
	{
		accessTime = value;
	}

	@Override
	public void open() throws DatabaseException
	{
		// opening is skipped when the configuration defers it
		if(getProviderSettings().isOpenDeferred())
			return;
		super.open();
	}

	/**
	 * Runs the session: it is opened, unless the configuration defers opening.
	 */
	@Override
	public void execute() throws Exception
	{
		open();
	}

	ConnectionPool initialize()
	{
		return holder;
	}

	public Hashtable copyAttributes()
	{
		Hashtable r= new Hashtable();
		Enumeration keys = properties.keys();
		while(keys.hasMoreElements())
		{
			String key = (String)keys.nextElement();
			r.put(key, properties.get(key));
		}
		return r;
	}

	public void setAttributes(Hashtable attributes)
	{
		// Existing properties are cleared first, so keys absent from attributes are dropped.
		properties.clear();
		Enumeration keys = attributes.keys();
		while(keys.hasMoreElements())
		{
			String key = (String)keys.nextElement();
			properties.put(key, attributes.get(key));
		}
	}

	void setHolder(ConnectionPool pool)
	{
		holder = pool;
	}

	@Override
	public void release() throws DatabaseException
	{
		// A closed session is left alone; otherwise close2 sets state 2, and with a holder a
		// session that was new (0) ends detached (3), while one that was open (1) stays closed.
		if(state != 2)
		{
			int previous = state;
			close2();
			if(holder != null && previous == 0)
			{
				state = 3;
			}
		}
	}

	@Override
	public void close2() throws DatabaseException
	{
		state = 2;
		super.close2();
	}

	private int state;
	private long accessTime;
	private long creationTime;
	private ConnectionPool holder;
	public static final int STATE_NEW = 0;
	public static final int STATE_OPEN = 1;
	public static final int STATE_CLOSED = 2;
	public static final int STATE_DETACHED = 3;
}
