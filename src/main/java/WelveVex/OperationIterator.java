/*
 * Runs an operation on a background thread and hands its output to a consumer through a bounded
 * queue. open picks the operation kind and builds a cloned connection whose packet handler is this
 * object; the first read or a preload starts OperationThread, whose records arrive through handle
 * and enqueue, while hasNext, fetchNext, fillRows and read drain the queue through readItems.
 * Queue, state and timing fields are shared by both threads under lock, and state moves NEW,
 * RUNNING, FINISHED, or through ERROR on abort. Errors travel as DatabaseException queue items so
 * the consumer meets them after the records queued before them.
 */
package WelveVex;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

public class OperationIterator implements PacketHandler
{
	public static final int OVERFLOW_DROP = 0;
	public static final int OVERFLOW_BLOCK = 1;
	public static final int STATE_NEW = 0;
	public static final int STATE_RUNNING = 1;
	public static final int STATE_ERROR = 2;
	public static final int STATE_FINISHED = 3;
	private static final int TYPE_STRING = 0;
	private static final int TYPE_CALL = 1;
	private static final int TYPE_FILE_EXEC = 2;
	public static final int NO_LIMIT = -1;
	public static final int NO_TIMEOUT = 0;
	private static final int POLL_WAIT_MS = 2000;
	private static final int DEFAULT_TIMEOUT_MS = 120000;
	private static final int DEFAULT_QUEUE_SIZE = 5000;
	/**
	 * Holds Metadata records and DatabaseException items in arrival order; guarded by lock.
	 */
	private LinkedList queue = new LinkedList();
	private Thread worker = null;
	final private Object lock = new Object();
	private int state = STATE_NEW;
	private DatabaseException error = null;
	/**
	 * Time of the consumer's last read in ms; 0 turns the idle timeout check off.
	 */
	private long lastReadTime = 0;
	private CancellationToken2 cancellation = null;
	private ScriptRunContext connection = null;
	private String operationName = null;
	private Visitable2 operationCall = null;
	private ScriptParser fileExec = null;
	private Column3 parentResult = null;
	private Metadata resultRecord = null;
	private int operationType = TYPE_STRING;
	private int queueSize = DEFAULT_QUEUE_SIZE;
	private int overflowPolicy = OVERFLOW_BLOCK;
	private int timeoutMillis = DEFAULT_TIMEOUT_MS;
	private PacketHandler delegate = null;
	private StateListener stateListener = null;
	private SessionContext2 handler = null;

	private OperationIterator(ProcedureInvoker proc, String operation, Column3 parentResult) throws DatabaseException
	{
		// Each constructor clones the caller's connection with this iterator as handler and a
		// fresh cancellation token, so output is routed here and abort can cancel the run.
		cancellation = new CancellationToken2();
		connection = copyConnection(proc.getConnection(), this, cancellation);
		operationType = TYPE_STRING;
		operationName = operation;
		this.parentResult = parentResult;
	}

	private OperationIterator(ProcedureInvoker proc, Visitable2 operationCall, Column3 parentResult) throws DatabaseException
	{
		cancellation = new CancellationToken2();
		connection = copyConnection(proc.getConnection(), this, cancellation);
		operationType = TYPE_CALL;
		this.operationCall = operationCall;
		this.parentResult = parentResult;
	}

	private OperationIterator(ProcedureInvoker proc, ScriptParser fileExec, Column3 parentResult) throws DatabaseException
	{
		cancellation = new CancellationToken2();
		connection = copyConnection(proc.getConnection(), this, cancellation);
		operationType = TYPE_FILE_EXEC;
		this.fileExec = fileExec;
		this.parentResult = parentResult;
	}

	private void applyProperties(Hashtable properties) throws DatabaseException
	{
		if (properties != null)
		{
			ProviderSession.bindInputMap((ScriptExecutionContext) connection, properties);
		}
	}

	private void setDelegate(PacketHandler iterator)
	{
		delegate = iterator;
	}

	public int getQueueSize()
	{
		synchronized(lock)
		{
			return queueSize;
		}
	}

	public void setQueueSize(int value) throws DatabaseException
	{
		if (value <= 0) throw new DatabaseException("rsb:iterator", "Invalid queue size.");
		if (queueSize != value) synchronized(lock)
		{
			queueSize = value;
			// Waking waiters lets a producer blocked on a full queue recheck against the new size.
			SystemUtils.notifyAll(lock);
		}
	}

	public int getOverflowPolicy()
	{
		synchronized(lock)
		{
			return overflowPolicy;
		}
	}

	public void setOverflowPolicy(int value) throws DatabaseException
	{
		if (value != OVERFLOW_DROP && value != OVERFLOW_BLOCK) throw new DatabaseException("rsb:iterator", "Unknown overflow policy.");
		if (overflowPolicy != value) synchronized(lock)
		{
			overflowPolicy = value;
			SystemUtils.notifyAll(lock);
		}
	}

	public int getTimeoutSeconds()
	{
		synchronized(lock)
		{
			return timeoutMillis / 1000;
		}
	}

	public void setTimeoutSeconds(int value)
	{
		if (timeoutMillis != value) synchronized(lock)
		{
			timeoutMillis = value * 1000;
		}
	}

	public boolean isFinished()
	{
		// Finished only once the worker is done and every queued item, including a queued error,
		// has been read.
		return state == STATE_FINISHED && queue.size() <= 0;
	}

	public void setStateListener(StateListener listener)
	{
		stateListener = listener;
	}

	public Column3 getStatus() throws DatabaseException
	{
		// Reports settings and counters as a one-row result, naming the operation by its name, its
		// call text or a fixed label for file runs.
		Metadata metadata = connection.newMetadata();
		metadata.put("state", "" + state);
		metadata.put("isrunning", state == STATE_RUNNING ? "True" : "False");
		metadata.put("isfinished", isFinished() ? "True" : "False");
		metadata.put("timeout", "" + timeoutMillis);
		metadata.put("overflowpolicy", "" + overflowPolicy);
		metadata.put("sizeofqueue", "" + queueSize);
		metadata.put("lastreadtime", "" + lastReadTime);
		metadata.put("countofqueue", "" + queue.size());
		if (operationType == TYPE_STRING)
		{
			metadata.put("operation", operationName);
		}
		else if (operationType == TYPE_CALL)
		{
			metadata.put("operation", operationCall.toString());
		}
		else if (operationType == TYPE_FILE_EXEC)
		{
			metadata.put("operation", "RSBFileExec");
		}
		else
		{
			metadata.put("operation", "Unknown type: " + operationType);
		}
		return new Row(metadata);
	}

	public boolean hasNext(int timeout) throws DatabaseException
	{
		// timeout is in ms: 0 only starts the worker, a negative value waits until an item arrives
		// or the worker finishes; a consumer idle past the timeout gets an exception here.
		checkTimeout(false);
		waitForItems(timeout);
		return queue.size() > 0;
	}

	public Column3 fetchNext() throws DatabaseException
	{
		Metadata[] results = new Metadata[1];
		readItems(results, 0, 1);
		Row row = new Row(results[0]);
		row.setWritable(true);
		return row;
	}

	public Column3 peekRecordSet() throws DatabaseException
	{
		// Returns the head record without removing it; a queued error is thrown instead.
		Row row = new Row(peekItem());
		row.setWritable(true);
		return row;
	}

	public void fill(RecordStore ctx) throws DatabaseException
	{
		fillRows(ctx, 1);
	}

	public int fillRows(RecordStore ctx, int rows) throws DatabaseException
	{
		if (rows == 0)
		{
			return 0;
		}
		if (ctx == null)
		{
			throw new DatabaseException("rsb:iterator", "The rsbContext must be set.");
		}
		waitForItems(-1);
		ScriptRunContext downstream = ((ProcedureInvoker)ctx).getConnection();
		// A negative count means every item queued now, and at least one is always requested, so
		// an empty queue after the worker finished throws from readItems.
		if (rows < 0) rows = queue.size();
		if (rows <= 0) rows = 1;
		Metadata[] arr = new Metadata[rows];
		int readCount = readItems(arr, 0, arr.length);
		// Only the items actually read are written out; trailing entries of the array may be
		// null.
		if (ConnectionOptions.isFlag(41))
		{
			// Under option flag 40-one each record is appended to the downstream current item and
			// that growing item is passed on after every append; otherwise each record is passed
			// on alone.
			Metadata local = downstream.currentItem();
			for (int i = 0; i < readCount; i++)
			{
				local.appendItem(arr[i], false);
				downstream.notifyCallback(local);
			}
		}
		else
		{
			for (int i = 0; i < readCount; i++)
			{
				downstream.notifyCallback(arr[i]);
			}
		}
		return readCount;
	}

	public int read(Metadata[] rs, int offet, int rows) throws DatabaseException
	{
		return readItems(rs, offet, rows);
	}

	public void abort(DatabaseException reason)
	{
		// Cancels the run and records the reason, then waits under lock for the worker to report
		// FINISHED; after POLL_WAIT_MS (2 s) it interrupts the worker and marks the state finished
		// itself. Nothing happens unless the state is RUNNING, so repeated aborts do nothing.
		if (state != STATE_RUNNING) return;
		cancellation.cancel();
		setError(reason);
		setState(STATE_ERROR);
		synchronized(lock)
		{
			long limit = System.currentTimeMillis();
			while (state != STATE_FINISHED)
			{
				SystemUtils.waitFor(lock, 20);
				if (System.currentTimeMillis() - limit > POLL_WAIT_MS)
				{
					worker.interrupt();
					worker = null;
					setState(STATE_FINISHED);
					break;
				}
			}
		}
	}

	@Override
	public void handle(ScriptExecutionContext conn, Appender item) throws DatabaseException
	{
		// Items that are not Metadata are queued as a Metadata that reads through to them.
		Metadata metadata;
		if (item instanceof Metadata)
		{
			metadata = (Metadata) item;
		}
		else
		{
			metadata = new Metadata();
			metadata.link(item);
		}
		// The delegate sees each record before a copy is queued.
		if (delegate != null)
		{
			delegate.handle(conn, metadata);
		}
		Metadata myRecord = null;
		// Under verifyServer the record is queued uncopied unless flag 40 is set, when a strict
		// copy is queued and the original gets the "*" name; otherwise a plain copy is queued.
		if (conn.options != null && conn.options.verifyServer)
		{
			if (ConnectionOptions.isFlag(40))
			{
				myRecord = Metadata.copyStrict(metadata, false);
				metadata.addName("*");
			}
			else
			{
				myRecord = metadata;
			}
		}
		else
		{
			myRecord = Metadata.copyPlain(metadata, false);
		}
		enqueue(myRecord);
		// Once aborted, throwing here stops the producing operation at its next record; a
		// BreakException is used when no reason was given.
		if (state == STATE_ERROR)
		{
			if (error == null)
			{
				error = new BreakException(null);
			}
			throw error;
		}
	}

	private void touchLastRead()
	{
		synchronized(lock)
		{
			// With the timeout off the read time stays 0, so checkTimeout never fires.
			lastReadTime = timeoutMillis > 0 ? System.currentTimeMillis() : 0;
		}
	}

	private void checkTimeout(boolean enqueueError) throws DatabaseException
	{
		// Fires when the consumer has not read for over timeoutMillis; e.g. with the 120000 ms
		// default and a last read at t, a check at t+120001 throws. On the consumer side a queued
		// error is thrown before the generic timeout; the producer side passes true and enqueue
		// turns the throw into an abort.
		if (lastReadTime > 0 && timeoutMillis > 0 && System.currentTimeMillis() - lastReadTime > timeoutMillis)
		{
			if (!enqueueError)
			{
				synchronized(lock)
				{
					Iterator iterator = queue.iterator();
					while (iterator.hasNext())
					{
						Object item = iterator.next();
						if (item instanceof DatabaseException)
						{
							throw (DatabaseException)item;
						}
					}
				}
			}
			throw new DatabaseException("rsb:iterator", "Timeout.");
		}
	}

	private int readItems(Metadata[] results, int offset, int maxCount) throws DatabaseException
	{
		if (results == null || results.length <= 0 || maxCount <= 0)
		{
			return 0;
		}
		// Clamps to the room after offset; e.g. length 10, offset 8, maxCount 5 reads at most 2.
		if (offset + maxCount > results.length)
		{
			maxCount = results.length - offset;
		}
		if (maxCount <= 0)
		{
			return 0;
		}
		checkTimeout(false);
		waitForItems(-1);
		int itemCount = 0;
		DatabaseException toThrow = null;
		synchronized(lock)
		{
			if (queue.size() <= 0)
			{
				throw new DatabaseException("rsb:iterator", "No available item.");
			}
			Object item = null;
			while (queue.size() > 0 && maxCount > itemCount && toThrow == null)
			{
				item = queue.peek();
				// An error is taken only as the first item of a call, so records before it come
				// out first; e.g. queue [M, M, E] with maxCount 5 returns 2 and the next call
				// throws E.
				if (item instanceof Metadata || 0 == itemCount)
				{
					if (item instanceof Metadata)
					{
						Metadata record = (Metadata)item;
						results[offset + itemCount] = record;
						itemCount++;
					}
					else if (item instanceof DatabaseException)
					{
						toThrow = (DatabaseException)item;
					}
					else
					{
						toThrow = new DatabaseException("rsb:iterator", "Unknown object.  Should not happen. " + item);
					}
					queue.poll();
				}
				else
				{
					break;
				}
			}
			// Reading resets the idle timer and wakes a producer blocked on a full queue.
			touchLastRead();
			SystemUtils.notifyAll(lock);
		}
		if (toThrow != null)
		{
			throw toThrow;
		}
		return itemCount;
	}

	private Metadata peekItem() throws DatabaseException
	{
		checkTimeout(false);
		waitForItems(-1);
		Object item = null;
		synchronized(lock)
		{
			if (queue.size() <= 0)
			{
				throw new DatabaseException("rsb:iterator", "No available item.");
			}
			item = queue.peek();
			touchLastRead();
			SystemUtils.notifyAll(lock);
		}
		if (item == null)
		{
			throw new DatabaseException("rsb:iterator", "Null item.  Should not happen.");
		}
		else if (item instanceof DatabaseException)
		{
			throw (DatabaseException)item;
		}
		else
		{
			return (Metadata)item;
		}
	}

	private void enqueue(Object item)
	{
		try
		{
			checkTimeout(true);
			synchronized(lock)
			{
				// Errors bypass the size limit so they are never dropped or blocked behind
				// records.
				if (queue.size() < queueSize || item instanceof DatabaseException)
				{
					queue.add(item);
					SystemUtils.notifyAll(lock);
				}
				else
				{
					switch (overflowPolicy)
					{
						case OVERFLOW_DROP:
							break; // silently discard
						case OVERFLOW_BLOCK:
							// BLOCK polls every 20 ms until a consumer frees room; an abort ends
							// the wait and the item is added over the limit, and an idle consumer
							// makes checkTimeout throw.
							while (queue.size() >= queueSize && state != STATE_ERROR)
							{
								SystemUtils.waitFor(lock, 20);
								checkTimeout(true);
							}
							queue.add(item);
							SystemUtils.notifyAll(lock);
							break;
						default:
							throw new DatabaseException("rsb:iterator", "Unknown overflow policy.");
					}
				}
			}
		}
		catch (DatabaseException ex)
		{
			// An error item is still queued so the consumer can see it, then the failure aborts
			// the iteration.
			if (item instanceof DatabaseException)
			{
				try
				{
					synchronized(lock)
					{
						queue.add(item);
						SystemUtils.notifyAll(lock);
					}
				}
				catch (Exception dumb)
				{
				}
			}
			abort(ex);
		}
	}

	private void waitForItems(int timeoutMillis) throws DatabaseException
	{
		// The unlocked size check is a fast path; the lock is taken only to start the worker or
		// wait.
		if (queue.size() > 0)
		{
			return; // already have data to work with.
		}
		synchronized(lock)
		{
			// The worker starts once, on the first wait in state NEW; the parent row's fields are
			// snapshotted first as the operation's input record.
			if (worker == null && state == STATE_NEW)
			{
				if (parentResult != null)
				{
					resultRecord = ((Row)parentResult).getItem().select("*", true);
				}
				worker = new OperationThread();
				worker.setDaemon(true);
				setState(STATE_RUNNING);
				touchLastRead();
				worker.start();
			}
			if (timeoutMillis == 0)
			{
				return;
			}
			// A positive timeout sets a deadline; a negative one leaves limit 0, so the loop waits
			// until an item arrives or the worker finishes.
			long limit = timeoutMillis > 0 ? System.currentTimeMillis() + timeoutMillis : 0;
			while (
				queue.size() <= 0 &&
				state != STATE_FINISHED &&
				(limit == 0 || limit > System.currentTimeMillis()))
			{
				checkTimeout(false);
				SystemUtils.waitFor(lock, 20);
			}
		}
	}

	private void setError(DatabaseException error)
	{
		synchronized(lock)
		{
			this.error = error;
		}
	}

	private void setState(int state)
	{
		synchronized(lock)
		{
			this.state = state;
			SystemUtils.notifyAll(lock);
			if (stateListener != null)
			{
				// Listeners run while lock is held, on whichever thread changed the state.
				stateListener.onStateChanged(this.state);
			}
		}
	}

	private static ScriptRunContext copyConnection(ScriptRunContext connection, PacketHandler handler, CancellationToken2 cancellation) throws DatabaseException
	{
		if (connection == null) return null;
		Metadata currentRecord = null;
		// Unless the connection is in mode 8, its current record becomes the clone's current
		// record.
		if (!connection.isMode(8))
		{
			currentRecord = connection.currentData();
		}
		// The clone shares the response and output streams but reports items to handler;
		// interceptor items on the original are carried over by name, and the token is stored so
		// the run can observe cancellation.
		ScriptRunContext clone = connection.createCleanContext(handler, connection.responseStream, connection.outputStream, currentRecord);
		clone.options = ConnectionOptions.copy(connection.options);
		clone.debugEnabled = connection.debugEnabled;
		for (int i = 0; i < clone.options.interceptors.size(); i++)
		{
			String name = (String)connection.options.interceptors.get(i);
			if (connection.items.get(name) != null)
			{
				clone.items.put(name, connection.items.get(name));
			}
		}
		clone.setObject(CancellationToken2.KEY, cancellation);
		return clone;
	}

	public static OperationIterator open(ProcedureInvoker proc, Object operationName, Column3 parentResult, Hashtable properties, PacketHandler delegate, boolean preload) throws DatabaseException
	{
		if (proc == null) throw new DatabaseException("rsb:iterator", "The context must be set.  Shouldn't happen!");
		OperationIterator iterator = null;
		// A null operation is treated as a named operation.
		if (operationName == null || operationName instanceof String)
		{
			iterator = new OperationIterator(proc, (String)operationName, parentResult);
		}
		else if (operationName instanceof Visitable2)
		{
			iterator = new OperationIterator(proc, (Visitable2)operationName, parentResult);
		}
		else if (operationName instanceof ScriptParser)
		{
			iterator = new OperationIterator(proc, (ScriptParser)operationName, parentResult);
		}
		else
		{
			throw new DatabaseException("rsb:iterator", "Unknown call type.  Shouldn't happen!");
		}
		if (properties != null)
		{
			iterator.applyProperties(properties);
		}
		if (delegate != null)
		{
			iterator.setDelegate(delegate);
		}
		if (preload)
		{
			// NO_TIMEOUT starts the worker without waiting for output.
			iterator.waitForItems(NO_TIMEOUT);
		}
		return iterator;
	}

	class OperationThread extends Thread
	{
		public OperationThread()
		{
		}

		@Override
		public void run()
		{
			try
			{
				SystemUtils.currentThread().setName("RSSBus op iterator caller");
				// An abort before the thread ran leaves nothing to do.
				if (state == STATE_ERROR)
				{
					return;
				}
				if (operationType == TYPE_STRING)
				{
					// Output returns through handle because this iterator is the cloned
					// connection's handler.
					connection.executeItem(operationName, resultRecord, (PacketHandler)(null), (Metadata)null, (Metadata)null);
				}
				else if (operationType == TYPE_CALL)
				{
					connection.executeNode(operationCall, resultRecord, (PacketHandler)(null), (Metadata)null, (Metadata)null);
				}
				else if (operationType == TYPE_FILE_EXEC)
				{
					try
					{
						// The parent row snapshot is pushed as context only for this run and
						// popped even on failure.
						if (resultRecord != null)
						{
							connection.pushContext(resultRecord);
						}
						fileExec.execute(connection);
					}
					finally
					{
						if (resultRecord != null)
						{
							connection.popContext();
						}
					}
				}
				else
				{
					throw new DatabaseException("rsb:iterator", "Unknown call type: " + operationType + ".");
				}
			}
			catch (DatabaseException ex)
			{
				// Other failures are queued so a later read rethrows them after the records before
				// them.
				if (!ex.equals(error))
				{ // don't enqueue the error we setError()'ed.
					enqueue(ex);
				}
			}
			finally
			{
				// FINISHED is always set, ending consumer waits and letting abort's wait loop
				// return.
				setState(STATE_FINISHED);
			}
		}
	}
}
