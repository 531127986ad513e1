package WelveVex;

/**
 * A task run as a job: while run() is on the stack, current() on that thread gives the job, so
 * code it calls can tell it runs inside one (see FeedCache). Outside a job current() is null.
 */
class ScheduledJob implements Runnable
{
	private static final ThreadLocal<ScheduledJob> running = new ThreadLocal<ScheduledJob>();

	private final Runnable task;

	public ScheduledJob(Runnable task)
	{
		this.task = task;
	}

	/**
	 * Runs the task as the current job of this thread; a job run inside another gives the outer
	 * one back when it ends.
	 */
	@Override
	public void run()
	{
		ScheduledJob outer = running.get();
		running.set(this);
		try
		{
			task.run();
		}
		finally
		{
			running.set(outer);
		}
	}

	/**
	 * The job running on this thread; null when there is none.
	 */
	public static ScheduledJob current()
	{
		return running.get();
	}
}
