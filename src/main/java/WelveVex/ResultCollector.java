package WelveVex;

import java.util.Vector;

/**
 * Runs a script as ResourceSource2 does when the context collects results: the items the script
 * writes are collected while it runs and handed to the caller only once it has run to the end,
 * so a script that fails hands on none.
 */
public class ResultCollector extends ResourceSource2 implements PacketHandler
{
	private Vector collected = new Vector();

	public ResultCollector(ScriptExecutionContext context, String url)
	{
		super(context, url);
	}

	public ResultCollector(ScriptExecutionContext context, String url, String baseDirectory)
	{
		super(context, url, baseDirectory);
	}

	@Override
	public void execute(ScriptExecutionContext context, boolean readOp) throws DatabaseException
	{
		collected = new Vector();
		context.pushCallback(this);
		try
		{
			super.execute(context, readOp);
		}
		finally
		{
			context.popCallback();
		}

		for (int i = 0; i < collected.size(); i++)
		{
			context.emit((Appender) collected.elementAt(i));
		}
	}

	/**
	 * Keeps a copy of each item, since the script may reuse the item it writes.
	 */
	@Override
	public void handle(ScriptExecutionContext context, Appender item) throws DatabaseException
	{
		collected.add(Appender.copy(item, true));
	}
}
