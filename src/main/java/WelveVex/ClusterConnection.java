/*
 * Wraps a primary connection so that its calls survive failures on one channel of a failover
 * channel manager. commit() runs the connect sequence and caches two values from the primary:
 * getFetchSize goes into isolationLevel and isClosed into autoCommit. setAutoCommit and setTimeout
 * push new values to the channels, and switchChannel re-applies both cached values to the current
 * channel when that channel is not yet marked by markAborted. A failing call asks the manager
 * whether the error is recoverable; if it is, the failure is recorded via handleFailure and the
 * call is repeated, otherwise the error is rethrown. initialize wraps the primary in a dynamic
 * proxy whose RetryHandler applies the same rule, gated on the cached autoCommit flag.
 */
package WelveVex;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class ClusterConnection extends DelegatingConnection implements DirectoryProvider
{
	/**
	 * Connection states: commit() moves DISCONNECTED to CONNECTING after primary.commit, and to
	 * CONNECTED once the cached values are read; rollback() always resets the state to
	 * DISCONNECTED.
	 */
	private static final int STATE_DISCONNECTED = 0;

	private static final int STATE_CONNECTING = 1;

	private static final int STATE_CONNECTED = 2;

	private static final String LOG_TAG = "[Cluster]";

	private FailoverChannelManager clusterManager;

	private int connectionState;

	/**
	 * Cached value that switchChannel re-applies; it is read from primary.isClosed in commit and
	 * returned by isClosed(). RetryHandler retries only while it is true.
	 */
	private boolean autoCommit;

	/**
	 * Set to true only after flush() succeeds; nothing in this class resets it.
	 */
	private boolean inTransaction;

	/**
	 * Cached value that switchChannel re-applies through setTimeout; it is read from
	 * primary.getFetchSize in commit and returned by getFetchSize().
	 */
	private int isolationLevel;

	class RetryHandler implements InvocationHandler
	{
		private ClusterConnection owner;

		private ConnectionFacade target;

		private ConnectionProperties context;

		public RetryHandler(ClusterConnection owner, ConnectionFacade target, ConnectionProperties ctx)
		{
			this.owner = owner;
			this.target = target;
			this.context = ctx;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
		{
			Object ret = null;

			// The loop has no attempt limit: it ends only when the call returns or an exception is
			// thrown.
			while (true)
			{
				try
				{
					return method.invoke(target, args);
				}
				catch (InvocationTargetException ex)
				{
					// When the cached autoCommit flag is false, no call is retried and the
					// unwrapped cause is thrown as is.
					if (!owner.autoCommit)
					{
						throw ex.getTargetException();
					}
					Exception retry = owner.clusterManager.findRecoverableException((Exception) ex.getTargetException());

					if (retry == null)
					{
						throw ex.getTargetException();
					}
					else
					{
						String mname = method.getName();

						// The failure is reported under the method name before switchChannel
						// re-applies the cached settings to whichever channel is then current.
						owner.clusterManager.handleFailure(retry, mname);

						owner.switchChannel();

						// An executeQuery call has to be re-created on the new channel before it is retried
						if (StringUtil2.areEqual(mname, "executeQuery"))
						{
							// Only a CdcReader first argument can be rebuilt; any other
							// first argument aborts the retry.
							if (args[0] instanceof CdcReader)
							{
								try
								{
									((CdcReader) args[0]).close();
								}
								catch (Exception ex2)
								{
									if (context.getLogger() != null)
									{
										context.getLogger().log(
												3,
												LOG_TAG,
												StringUtil2.format("Failed to close current statement, error message: {0}",
														StringUtil2.errorMessage(ex2)));
									}
								}

								// The replacement reader is prepared from the old reader's query,
								// which is read after close. args is changed in place, so the next
								// pass of the loop calls the method with the new reader.
								args[0] = owner.prepareQuery(((CdcReader) args[0]).getQuery());
							}
							else
							{
								throw new Exception(StringUtil2.format("Invalid method name: {0}", mname));
							}
						}

						continue;
					}
				}
			}
		}
	}

	/**
	 * state must be a CDataConnection, because its cluster manager for target is fetched before
	 * initialize builds the proxy; the connection starts DISCONNECTED.
	 */
	public ClusterConnection(Connection2 connection, Connection3 target)
	{
		this.state = connection;
		this.primary = target;
		this.clusterManager = ((CDataConnection) state).getClusterManager(target);
		this.connectionState = STATE_DISCONNECTED;
		initialize();
	}

	@Override
	public void initialize()
	{
		Class< ? > clazz = primary.getClass();

		handler = new RetryHandler(this, primary, state);

		// Proxy.newProxyInstance lists only the interfaces declared directly by the primary's own
		// class, so the cast needs Connection3, or an interface extending it, among them.
		delegate = (Connection3) Proxy.newProxyInstance(clazz.getClassLoader(), clazz.getInterfaces(), handler);
	}

	@Override
	public void begin() throws Exception
	{
		// When not connected, the connect sequence in commit runs, and rollback follows in finally
		// whether or not it succeeds, leaving the state DISCONNECTED.
		if (connectionState == STATE_DISCONNECTED)
		{
			try
			{
				commit();
			}
			finally
			{
				rollback();
			}
			return;
		}

		// A recoverable error is reported under the name testConnection, and the call is repeated
		// after switchChannel has synced the current channel.
		while (true)
		{
			try
			{
				primary.begin();
				return;
			}
			catch (Exception e)
			{
				Exception retry = clusterManager.findRecoverableException(e);
				if (retry != null)
				{
					clusterManager.handleFailure(retry, "testConnection");
					switchChannel();
				}
				else
				{
					throw e;
				}
			}
		}
	}

	@Override
	public void commit() throws Exception
	{
		if (clusterManager == null)
		{
			throw new ClientInfoException(LOG_TAG, "The instance of ClusterManager cannot be empty.");
		}

		clusterManager.configure();

		clusterManager.initDefaultChannel();

		// If a failure comes after primary.commit, the state is already CONNECTING, so the next
		// pass only re-reads the two cached values and does not call primary.commit again.
		// Recoverable errors do not switch channel here: handleFailure is called and the loop
		// repeats.
		while (connectionState != STATE_CONNECTED)
		{
			try
			{
				if (connectionState == STATE_DISCONNECTED)
				{
					primary.commit();

					connectionState = STATE_CONNECTING;
				}

				isolationLevel = primary.getFetchSize();

				autoCommit = primary.isClosed();

				connectionState = STATE_CONNECTED;
			}
			catch (Exception e)
			{
				Exception retry = clusterManager.findRecoverableException(e);
				if (retry != null)
				{
					clusterManager.handleFailure(retry, "connect");
				}
				else
				{
					throw e;
				}
			}
		}
	}

	@Override
	public void rollback() throws Exception
	{
		// The state reset and closeChannels in finally run even when primary.rollback throws; that
		// error is logged at level 1 and rethrown.
		try
		{
			primary.rollback();
		}
		catch (Exception e)
		{
			logMessage(1, LOG_TAG, StringUtil2.format("Failed to execute method disconnect, error message: {0}",
					StringUtil2.errorMessage(e)));

			throw e;
		}
		finally
		{
			connectionState = STATE_DISCONNECTED;

			clusterManager.closeChannels();
		}
	}

	@Override
	public void close() throws Exception
	{
		primary.close();
	}

	@Override
	public boolean isClosed() throws Exception
	{
		return autoCommit;
	}

	@Override
	public int getFetchSize() throws Exception
	{
		return isolationLevel;
	}

	@Override
	public void setAutoCommit(boolean autoCommit) throws Exception
	{
		// An unchanged value is a no-op. Example with channels A (current), B and C whose
		// isAborted is true, true and false: setAutoCommit(true) sets the value on A first. The
		// loop then skips A as current and C as unmarked, switches to B and sets it there, and
		// finally switches back to A.
		if (this.autoCommit == autoCommit)
		{
			return;
		}

		if (autoCommit)
		{
			primary.setAutoCommit(autoCommit);
		}

		this.autoCommit = autoCommit;

		RetryBackoff current = clusterManager.getCurrentChannel();

		RetryBackoff[] backoffs = clusterManager.getChannels();

		for (int i = 0; i < backoffs.length; i++)
		{
			RetryBackoff backoff = backoffs[i];

			if (autoCommit && backoff == current)
			{
				continue;
			}

			if (backoff.isAborted() == false)
			{
				continue;
			}

			clusterManager.switchChannel(backoff);

			try
			{
				primary.setAutoCommit(autoCommit);
			}
			catch (Exception e)
			{
				Exception retry = clusterManager.findRecoverableException(e);

				// A recoverable error is only logged and followed by backoff.advance, and the loop
				// goes on with the next channel.
				if (retry != null)
				{
					logMessage(
							3,
							LOG_TAG,
							StringUtil2.formatAll("Failed to execute method {0}, trying to set channel status to FAILED, error message: {1}",
									new String[] { "setAutoCommit", StringUtil2.errorMessage(retry) }));

					try
					{
						backoff.advance();
					}
					catch (Exception ex2)
					{
						logMessage(3, LOG_TAG,
								StringUtil2.format("Failed to set channel status to FAILED, error message: {0}", StringUtil2.errorMessage(ex2)));
					}
				}
				else
				{
					// Goes back to the channel and flag of the entry before the error leaves.
					clusterManager.switchChannel(current);
					this.autoCommit = !autoCommit;
					throw e;
				}
			}
		}

		// The loop leaves the manager on the last channel it updated, so the channel that was
		// current on entry is restored here.
		clusterManager.switchChannel(current);
	}

	@Override
	public void setTimeout(int timeout) throws Exception
	{
		// Works like setAutoCommit, except that the current channel is not set up front. It is
		// updated inside the loop like any other channel whose isAborted is true, and the error
		// log names setIsolationLevel.
		if (this.isolationLevel == timeout)
		{
			return;
		}

		int previous = this.isolationLevel;
		this.isolationLevel = timeout;

		RetryBackoff current = clusterManager.getCurrentChannel();

		RetryBackoff[] backoffs = clusterManager.getChannels();

		for (int i = 0; i < backoffs.length; i++)
		{
			RetryBackoff backoff = backoffs[i];

			if (backoff.isAborted())
			{
				clusterManager.switchChannel(backoff);

				try
				{
					primary.setTimeout(timeout);
				}
				catch (Exception e)
				{
					Exception retry = clusterManager.findRecoverableException(e);

					if (retry != null)
					{
						logMessage(
								3,
								LOG_TAG,
								StringUtil2.formatAll("Failed to execute method {0}, trying to set channel status to FAILED, error message: {1}",
										new String[] { "setIsolationLevel", StringUtil2.errorMessage(retry) }));

						try
						{
							backoff.advance();
						}
						catch (Exception ex2)
						{
							logMessage(3, LOG_TAG, StringUtil2.format(
									"Failed to set channel status to FAILED, error message: {0}", StringUtil2.errorMessage(ex2)));
						}
					}
					else
					{
						// Any other error restores the entry channel and the previous value before
						// it is rethrown.
						clusterManager.switchChannel(current);
						this.isolationLevel = previous;
						throw e;
					}
				}
			}
		}

		clusterManager.switchChannel(current);
	}

	@Override
	public void flush() throws Exception
	{
		// inTransaction is set only after primary.flush succeeds. A recoverable error is reported
		// as beginTransaction, and the call is repeated after switchChannel.
		while (true)
		{
			try
			{
				primary.flush();

				inTransaction = true;

				return;
			}
			catch (Exception e)
			{
				Exception retry = clusterManager.findRecoverableException(e);
				if (retry != null)
				{
					clusterManager.handleFailure(retry, "beginTransaction");

					switchChannel();
				}
				else
				{
					throw e;
				}
			}
		}
	}

	@Override
	public void open() throws Exception
	{
		// A failure is logged at level 5 and rethrown before balanceAfterCommit runs, so the
		// channels are rebalanced only after primary.open succeeds; switchChannel then re-applies
		// the cached settings to the channel that is current.
		try
		{
			primary.open();
		}
		catch (Exception e)
		{
			logMessage(5, LOG_TAG,
					StringUtil2.format("Failed to commit transaction, error message: {0}", StringUtil2.errorMessage(e)));

			throw e;
		}

		clusterManager.balanceAfterCommit();

		switchChannel();
	}

	@Override
	public void disconnect() throws Exception
	{
		try
		{
			primary.disconnect();
		}
		catch (Exception e)
		{
			logMessage(5, LOG_TAG,
					StringUtil2.format("Failed to rollback transaction, error message: {0}", StringUtil2.errorMessage(e)));

			throw e;
		}
	}

	/**
	 * Brings the current channel in line with the cached settings. A channel already marked
	 * (isAborted true) is left alone; otherwise autoCommit and isolationLevel are pushed and the
	 * channel is marked, so later switches skip it. A recoverable error is reported as
	 * onChannelSwitched, and the current channel is read again on the next pass.
	 */
	private void switchChannel() throws Exception
	{
		while (true)
		{
			RetryBackoff backoff = clusterManager.getCurrentChannel();

			if (backoff.isAborted())
			{
				return;
			}

			try
			{
				primary.setAutoCommit(this.autoCommit);
				primary.setTimeout(this.isolationLevel);

				backoff.markAborted();
				return;
			}
			catch (Exception e)
			{
				Exception retry = clusterManager.findRecoverableException(e);
				if (retry != null)
				{
					logMessage(
							1,
							LOG_TAG,
							StringUtil2.format(
									"Switch successfully, but failed to update the transaction status, error message: {0}",
									StringUtil2.errorMessage(retry)));

					clusterManager.handleFailure(retry, "onChannelSwitched");
				}
				else
				{
					throw e;
				}
			}
		}
	}

	/**
	 * Messages are dropped when the connection has no logger.
	 */
	private void logMessage(int level, String category, String message)
	{
		if (state.getLogger() != null)
		{
			state.getLogger().log(level, category, message);
		}
	}

	@Override
	public ResultSet2 openDirectory(String path) throws Exception
	{
		// Returns null when the primary is not a DirectoryProvider; in that case remove below does
		// nothing.
		if (primary instanceof DirectoryProvider)
		{
			return ((DirectoryProvider) primary).openDirectory(path);
		}

		return null;
	}

	@Override
	public ResultSet2 openFile(String path) throws Exception
	{
		if (primary instanceof DirectoryProvider)
		{
			return ((DirectoryProvider) primary).openFile(path);
		}

		return null;
	}

	@Override
	public void remove(String path) throws Exception
	{
		if (primary instanceof DirectoryProvider)
		{
			((DirectoryProvider) primary).remove(path);
		}
	}
}
