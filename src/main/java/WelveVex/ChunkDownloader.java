/*
 * Downloads a list of chunks over HTTP in parallel, with at most maxThreads downloads in flight,
 * and hands each chunk's bytes or error to a ChunkListener. start queues the first batch. Each
 * finished ChunkTask has its pooled buffer copied out and reported through onChunkData, and the
 * worker pool's onTaskDone then pulls the next chunk through the lock-guarded nextChunk.
 * awaitCompletion blocks on a semaphore that each delivered result releases, so it returns once
 * per result. cancel tears down the worker and buffer pools and makes a waiting awaitCompletion
 * return.
 */
package WelveVex;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class ChunkDownloader
{
	/**
	 * Chunks in the order given to start; nextChunkIndex walks this list, and its size decides
	 * which result is flagged as the last.
	 */
	private ArrayList<AttributeNode> chunks;
	private int pendingCount;
	private int nextChunkIndex;
	private BufferPool bufferPool;
	private ChunkWorkerPool pool;
	private CDataConnection settings;
	private int maxThreads;
	private ChunkListener callback;
	private int timeoutMs;
	/**
	 * Fair semaphore created in start with no permits; each listener callback adds one, and
	 * awaitCompletion consumes one.
	 */
	private Semaphore completionSignal;
	private boolean cancelled;
	/**
	 * Counts results, data and errors alike, so the last-chunk flag can be computed.
	 */
	private AtomicInteger finishedCount = new AtomicInteger(0);
	private final Object lock = new Object();

	public ChunkDownloader(ChunkListener callback, CDataConnection settings)
	{
		this.callback = callback;
		this.pendingCount = 0;
		this.nextChunkIndex = 0;
		this.cancelled = false;
		this.chunks = new ArrayList<AttributeNode>();
		this.settings = settings;
		// The Timeout setting is in seconds: the default 60 becomes 60000 ms, and 0 or less leaves
		// awaitCompletion without a deadline.
		this.timeoutMs = settings.getIntProperty("Timeout", 60) * 1000;
		this.maxThreads = settings.getIntProperty("MaxThreads", 5);
		pool = new ChunkWorkerPool(maxThreads, this, this.settings);
	}

	public void start(AttributeNode[] chunks)
	{
		int maxChunkSize = 0;
		for (int i = 0; i < chunks.length; i++)
		{
			AttributeNode chunk = chunks[i];
			// The largest chunk length sizes the buffer pool; for example, chunks of 1000 and 4000
			// bytes give BufferPool arguments of 2000, 4000 and 6048.
			maxChunkSize = Math.max(maxChunkSize, chunk.length);
			this.chunks.add(chunk);
		}

		// Created before any task is submitted, because onChunkData and onChunkError release it
		// from worker threads.
		completionSignal = new Semaphore(0, true);

		bufferPool = new BufferPool(maxChunkSize / 2, maxChunkSize, maxChunkSize + 2048);

		// Only the first maxThreads chunks start here; each later chunk is submitted by onTaskDone
		// as an earlier one finishes.
		for (int i = 0; i < this.chunks.size() && i < this.maxThreads; i++)
		{
			AttributeNode node = this.nextChunk();
			if (node == null)
			{
				break;
			}
			pool.submit(new ChunkTask(node, this.settings, this));
		}
	}

	// waits until a chunk has been handed to the listener, the download is cancelled or the timeout expires
	public void awaitCompletion() throws DatabaseException
	{
		// A deadline of -1 means no limit; the deadline is counted from this call, not from start.
		long timeout = -1;
		if (timeoutMs > 0)
		{
			timeout = System.currentTimeMillis() + timeoutMs;
		}
		for (; ;)
		{
			if (cancelled)
			{
				break;
			}
			if (timeout > 0 && System.currentTimeMillis() >= timeout)
			{
				throw new DatabaseException("CoreException", "It's timed out to download Arrow data");
			}
			boolean acquired = false;
			try
			{
				// Polls in 20 ms steps so that cancel and the deadline are noticed even when no
				// permit arrives; an interrupt is swallowed and the loop continues.
				acquired = completionSignal.tryAcquire(20, TimeUnit.MILLISECONDS);
			}
			catch (InterruptedException e)
			{
			}
			if (acquired)
			{
				break;
			}
		}
	}

	public void cancel()
	{
		// Setting the flag lets a waiting awaitCompletion return without a result; the null checks
		// make a second cancel do nothing more.
		cancelled = true;
		if (pool != null)
		{
			pool.shutdown();
			pool = null;
		}
		if (bufferPool != null)
		{
			bufferPool.reset();
			bufferPool = null;
		}
	}

	private AttributeNode nextChunk()
	{
		AttributeNode ret = null;
		// Called both from start and from worker threads in onTaskDone; the lock stops two callers
		// from taking the same index.
		synchronized (lock)
		{
			if (nextChunkIndex >= chunks.size())
			{
				return null;
			}
			ret = chunks.get(nextChunkIndex);
			nextChunkIndex++;
		}
		return ret;
	}

	private PooledBuffer getBuffer(int length)
	{
		return bufferPool.acquire(length);
	}

	private void onChunkError(int sequence, Exception error)
	{
		// Errors also count toward finishedCount, so the last flag goes to whichever data result
		// brings the count up to the total, failed chunks included. The permit is released only
		// when a listener is set.
		finishedCount.incrementAndGet();
		if (callback != null)
		{
			callback.onError(sequence, error);
			completionSignal.release();
		}
	}

	private void onChunkData(int sequence, byte[] data)
	{
		int count = finishedCount.incrementAndGet();
		if (callback != null)
		{
			// With 3 chunks, the third result to arrive gets count 3, which equals chunks.size(),
			// so the listener sees last = true.
			callback.onData(sequence, data, count == chunks.size());
			completionSignal.release();
		}
	}


	/**
	 * Downloads one chunk on a worker thread, and also receives the HTTP response through the
	 * EntryWriter callbacks, because downloadOnce registers it as the request's secondary
	 * listener.
	 */
	class ChunkTask implements NamedTask, EntryWriter
	{
		private AttributeNode chunk;
		private PooledBuffer buffer;
		private ChunkDownloader downloader;
		private CDataConnection settings;
		private Exception error;
		private long startTime;
		private String saveFile;
		private OutputStream os;

		public ChunkTask(AttributeNode chunk, CDataConnection settings, ChunkDownloader downloader)
		{
			this.chunk = chunk;
			this.downloader = downloader;
			this.settings = settings;
			// When SaveChunk is set, the raw bytes are also written to a file named after the
			// chunk's depth plus ".chunk", resolved against that setting.
			String saveChunk = this.settings.getSetting("SaveChunk");
			if (!StringUtil2.isNullOrEmpty(saveChunk))
			{
				saveFile = StringUtil2.resolveOutputPath(saveChunk, chunk.depth + ".chunk");
			}
		}

		public AttributeNode getChunk()
		{
			return chunk;
		}

		public PooledBuffer getBuffer()
		{
			return buffer;
		}

		public long getStartTime()
		{
			return startTime;
		}

		public String getName()
		{
			return StringUtil2.format("HttpChunkDownloader-{0}", new String[] { StringUtil2.toText(chunk.depth) });
		}

		public void apply(ValueHolder worker) throws Exception
		{
			int requestAttemptNumber = 0;
			int retryCountWaitTime = RetryingExecutor.getRetryWaitTime(settings);
			int recommendedRetryCount = RetryingExecutor.getMaxRetries(settings);
			startTime = System.currentTimeMillis();
			// The buffer is taken once and reused across every retry of this chunk.
			buffer = this.downloader.getBuffer(chunk.length);

			for (; ;)
			{
				try
				{
					requestAttemptNumber++;
					downloadOnce();
					// An error recorded by setText or writeBytes during the request ends the loop
					// without marking the chunk finished; apply throws it after the loop.
					if (error != null) break;
					synchronized (chunk)
					{
						// State 2 is what afterTask checks before it hands the bytes on; threads
						// waiting on the chunk's monitor are woken while its lock is held.
						chunk.state = 2;
						StringUtil2.wakeWaiters(chunk);
					}
					break;
				}
				catch (DatabaseException ex)
				{
					// Looks for an ErrorInfo in the exception itself and then down its cause
					// chain; any other DatabaseException is rethrown at once without a retry.
					ErrorInfo httpException = null;
					if (ex instanceof ErrorInfo)
					{
						httpException = (ErrorInfo) ex;
					}
					else if (StringUtil2.isCauseOfType(ex, ErrorInfo.class))
					{
						Throwable cause = ex.getCause();
						while (cause != null)
						{
							if (cause instanceof ErrorInfo)
							{
								httpException = (ErrorInfo) cause;
								break;
							}
							cause = cause.getCause();
						}
					}

					if (httpException == null) throw ex;

					// With a retry limit of 3, failures on attempts 1 to 3 are retried and a
					// failure on attempt 4 is final, so up to 4 requests are made.
					boolean shouldRetry = requestAttemptNumber <= recommendedRetryCount;
					if (shouldRetry)
					{
						// A positive getColumn value replaces the wait time, and the new value is
						// kept for later attempts.
						if (httpException.getColumn() > 0) retryCountWaitTime = httpException.getColumn();
						Logger3 log = this.settings.getLog();
						if (log != null)
							log.log(1, "Snowflake ", LogMessages.format("Retrying the request attempt number [{0}] after finding error: {1}", Integer.valueOf(requestAttemptNumber), StringUtil2.describeError(httpException)));
						try
						{
							// An interrupt cuts the wait short and the retry goes ahead.
							Thread.sleep(retryCountWaitTime);
						}
						catch (InterruptedException ie)
						{
						}
					}
					else
					{
						error = httpException;
						break;
					}
				}
			}
			if (error != null) throw error;
		}

		public void setString(int field, String name)
		{
		}

		public void setStringAt(String name, int field, String value)
		{
		}

		public void setBinary(int field, String name)
		{
		}

		public void setText(int field, String value)
		{
			// Records the reported code and description as a DatabaseException, which apply throws
			// once the request returns.
			StringBuilder sb = new StringBuilder();
			sb.append("Connection error: ").append(field).append("description: ").append(value);
			settings.getLog().log(2, "[Connection: " + settings.getUserConnectionId() + "] ", sb.toString());
			error = new DatabaseException("CoreException",
					StringUtil2.format("Code: {0}, description: {1}",
							new String[] { StringUtil2.toText(field), value }));
		}

		public void setNamedString(String key, String value)
		{
		}

		public void setStringPair(int field1, String field2, String field3)
		{
		}

		public void setFlags(String name, boolean[] flags)
		{
		}

		public void setEntry(String eventName, String cstTable, String name, String value, String rowCount, boolean isSaml)
		{
		}

		public void setBytesEntry(byte[] entries, String eventName, String cstTable, String name, boolean[] flags)
		{
		}

		public void setName(String parentName)
		{
		}

		public void setCount(int length)
		{
			// Acts only when the argument is 1: it rewinds the buffer to position 0 and opens the
			// save file. If the file cannot be opened, saving is silently skipped.
			if (length == 1)
			{
				buffer.setPosition(0);
				if (!StringUtil2.isNullOrEmpty(saveFile))
				{
					try
					{
						os = new FileOutputStream(saveFile);
					}
					catch (IOException ex)
					{
					}
				}
			}
		}

		public void setIndex(int length)
		{
			// Closes and clears the save file only when the argument is 1.
			if (length == 1 && os != null)
			{
				try
				{
					os.close();
				}
				catch (IOException ex)
				{
				}
				os = null;
			}
		}

		public void setNamedIndex(String name, int index, String count)
		{
		}

		public void writeBytes(int length, byte[] buff, int offset, int len)
		{
			// Bytes are kept only when the first argument is 1; a write failure is stored in
			// error, which makes apply stop and throw after the request.
			if (length == 1)
			{
				try
				{
					buffer.write(buff, offset, len);
					if (os != null)
					{
						os.write(buff, offset, len);
					}
				}
				catch (Exception ex)
				{
					error = ex;
				}
			}
		}

		private void downloadOnce() throws DatabaseException
		{
			HttpRequest2 request = buildRequest();
			RequestContext http = new RequestContext(request);
			try
			{
				http.setSecondaryListener(this);
				long start = System.currentTimeMillis();
				http.sendRequest("GET");
				Logger3 log = this.settings.getLog();
				int level = this.settings.getLogLevel();
				if (log != null && level >= 2)
				{
					// Speed is kilobytes over seconds; for example, a 2048-byte chunk taking 500
					// ms is logged as 2.00 KB at 4.00 KB/S.
					double size = this.chunk.length / 1024.0;
					long elapsed = System.currentTimeMillis() - start;
					double speed = size / ((double) elapsed / 1000.0);
					StringBuilder message = new StringBuilder();
					NumberFormat format = new DecimalFormat("#.00");
					message.append("Download Chunk#").append(this.chunk.depth).append(" ")
							.append(format.format(speed)).append("(KB/S)")
							.append(" total: ").append(format.format(size)).append("(KB)")
							.append(", RowCount ").append(this.chunk.position).append(".");
					log.log(2, "[Connection: " + this.settings.getUserConnectionId() + "] ", message.toString());
				}
			}
			finally
			{
				// Runs even when sendRequest throws, before apply's retry handling sees the
				// exception.
				http.reset();
			}
		}

		private HttpRequest2 buildRequest() throws DatabaseException
		{
			MetadataTable handler = RowFactory.create();
			Converters.applySettings(handler, this.settings);
			HttpRequest2 http = new HttpRequest2(handler);
			// The chunk's name is the URL, and each entry in chunk.attributes is sent as a request
			// header.
			http.setUrl(chunk.name);
			{
				Object sizeObj = this.settings.getOption(ConnectorProperty.HttpInBufferSize);
				if (sizeObj != null)
				{
					int bufferSize = ((Integer) sizeObj).intValue();
					http.setHttpInBufferSize(bufferSize);
				}
			}
			if (!chunk.attributes.isEmpty())
			{
				for (Enumeration header = chunk.attributes.keys(); header.hasMoreElements();)
				{
					String name = (String) header.nextElement();
					http.addHeader(name, chunk.attributes.get(name));
				}
			}
			return http;
		}
	}

	/**
	 * Adapts WorkerPool's WorkerListener callbacks to the downloader; the onStart, onStop, onIdle
	 * and onTaskStart hooks do nothing.
	 */
	class ChunkWorkerPool implements WorkerListener
	{
		private WorkerPool workerPool;
		private CDataConnection settings;
		private ChunkDownloader downloader;

		public ChunkWorkerPool(int maxThreads, ChunkDownloader downloader, CDataConnection settings)
		{
			this.downloader = downloader;
			this.settings = settings;
			workerPool = new WorkerPool(this, maxThreads);
		}

		public void onStart(ValueHolder worker)
		{
		}

		public void onStop(ValueHolder worker)
		{
		}

		public void onIdle(ValueHolder worker)
		{
		}

		public void onTaskStart(ValueHolder worker, NamedTask task)
		{
		}

		// hands the finished chunk to the downloader and queues the next pending one
		public void onTaskDone(ValueHolder worker, NamedTask wt)
		{

			ChunkTask task = (ChunkTask) wt;
			PooledBuffer buffer = task.getBuffer();
			// Only bytes up to the buffer position are copied, and the buffer is recycled before
			// the listener receives the copy, so the listener never holds pooled memory.
			byte[] data = new byte[buffer.getPosition()];
			System.arraycopy(buffer.getData(), 0, data, 0, buffer.getPosition());
			buffer.recycle();
			this.downloader.onChunkData(task.getChunk().depth, data);
			// One new task for each finished one keeps the number of running downloads steady
			// until the chunks run out.
			AttributeNode node = this.downloader.nextChunk();
			if (node != null)
			{
				ChunkTask newTask = new ChunkTask(node, this.settings, this.downloader);
				workerPool.submit(newTask);
				Logger3 log = this.settings.getLog();
				int level = this.settings.getLogLevel();
				if (log != null && level >= 2)
				{
					StringBuilder message = new StringBuilder();
					message.append("Start downloading Chunk#").append(node.depth);
					log.log(2, "[Connection: " + this.settings.getUserConnectionId() + "] ", message.toString());
				}
			}
		}

		public void onTaskError(ValueHolder worker, NamedTask wt, Exception e)
		{
			Logger3 log = this.settings.getLog();
			int level = this.settings.getLogLevel();
			if (log != null && level >= 2)
			{
				StringBuilder message = new StringBuilder();
				message.append(wt.getName()).append(" failed. Error: ").append(StringUtil2.describeError(e));
				log.log(2, "[Connection: " + this.settings.getUserConnectionId() + "] ", message.toString());
			}
			// Only ChunkTask failures reach the listener; failures of other task types are only
			// logged.
			if (wt instanceof ChunkTask)
			{
				ChunkTask task = (ChunkTask) wt;
				this.downloader.onChunkError(task.getChunk().depth, e);
			}
		}

		// WorkerListener, as the WorkerPool calls it.

		public void beforeStart(ValueHolder worker)
		{
			onStart(worker);
		}

		public void beforeRun(ValueHolder worker)
		{
		}

		public void afterRun(ValueHolder worker)
		{
			onStop(worker);
		}

		public void beforeTask(ValueHolder worker, NamedTask task)
		{
			onTaskStart(worker, task);
		}

		/**
		 * Follows every task, a failed one too; only a chunk that finished (state 2) is handed on,
		 * a failed one has had onError.
		 */
		public void afterTask(ValueHolder worker, NamedTask task)
		{
			if (task instanceof ChunkTask && ((ChunkTask) task).getChunk().state == AttributeNode.TYPE_END)
			{
				onTaskDone(worker, task);
			}
		}

		public void onError(ValueHolder worker, NamedTask task, Exception ex)
		{
			onTaskError(worker, task, ex);
		}

		public void shutdown()
		{
			// The pool reference is cleared, so submit must not be called after shutdown.
			workerPool.shutdown();
			workerPool = null;
		}

		public void submit(ChunkTask task)
		{
			workerPool.submit(task);
		}
	}
}
