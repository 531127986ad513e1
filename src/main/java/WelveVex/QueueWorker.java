package WelveVex;

import java.util.Calendar;
import java.util.Vector;

/**
 * Drains a shared queue of NamedOffset items in batches on its own thread, and ends once the queue
 * has stayed empty for IDLE_TIMEOUT_MS.
 */
abstract class QueueWorker implements Runnable
{
	protected static Object monitor = new Object();
	private static final int IDLE_TIMEOUT_MS = 2000;

	protected String key;
	private String target;
	private Vector pending;
	private boolean stopped;

	public QueueWorker(String target, String key, Vector pending)
	{
		this.target = target;
		this.key = key;
		this.pending = pending;
		this.stopped = false;
	}

	@Override
	public void run()
	{
		this.stopped = false;
		if(StringUtils2.isNullOrEmpty(this.key)) {
			this.stopped = true;
			return;
		}

		boolean stopFlagSeen = false;
		long waitUntil = 0;

		try
		{
			this.open();
			waitUntil = now() + IDLE_TIMEOUT_MS;

			for(;;)
			{
				// A stop is acted on only on the loop pass after it is seen, so items queued
				// before the stop still get one more drain.
				if(this.stopped) stopFlagSeen = true;

				// take the queued items as one batch
				Vector batch;
				synchronized(this.pending) {
					// Copying and clearing under the lock lets producers keep adding while the
					// batch is processed.
					batch = (Vector)this.pending.clone();
					this.pending.clear();
				}
				int count = batch.size();
				
				// leave once the queue stayed empty for the idle timeout
				if(now() > waitUntil && count == 0)
					break;
				
				for(int i = 0; i < count; i++)
				{
					NamedOffset no = (NamedOffset)batch.get(i);
					boolean islast = i == count - 1;
					// isLast is true only for the final item of each batch, not of the whole run.
					try {
						this.processItem(no.getOffset(), no.getName(), islast);
					}
					catch(Exception ex) {
						// put the unprocessed rest of the batch back at the head of the queue
						synchronized(this.pending) {
							this.pending.addAll(0, batch.subList(i + 1, count));
						}
						throw ex;
					}
				}


				// wait briefly for new items unless a stop was requested
				synchronized(this.pending)
				{
					if(this.stopped && stopFlagSeen)
						break;

					if(count == 0)
						waitOn(this.pending, 100);
					else waitUntil = now() + IDLE_TIMEOUT_MS;
				}
			}
		}
		catch(Exception ex)
		{
			// errors end the worker; it is closed below
			ex.printStackTrace();
		}
		finally
		{
			try {  this.close(); this.stopped = true; }
			catch(Exception ex3) { }
		}
	}

	public void stop()
	{
		this.stopped = true;
	}

	public boolean isStopped() { return this.stopped; }

	protected abstract void open() throws Exception;
	protected abstract void processItem(int offset, String fileName, boolean isLast)
		throws Exception;
	protected abstract void close() throws Exception;

	protected String getTarget() { return this.target; }

	private static void waitOn(Object obj, int timeoutMsec) {
		try {
			obj.wait(timeoutMsec);
		}
		catch(InterruptedException ex) {
			// return
		}
	}
	
	private static long now() {
		return Calendar.getInstance().getTimeInMillis();
	}
}
