package WelveVex;

import java.util.ArrayList;

/**
 * Runs the events of a ScriptEventQueue in its own thread, oldest first, each in a new script context
 * of the session (mode 8: no HTTP items), with the event's values as input. It waits while the
 * queue is empty and ends once stopped is set. A failing event is logged and the next one is run.
 */
class Worker implements Runnable
{
  private ProviderSession session;
  private final ArrayList<QueuedEvent> queue;
  public volatile boolean stopped = false;

  public Worker(ProviderSession session, ArrayList<QueuedEvent> queue)
  {
    this.session = session;
    this.queue = queue;
  }

  @Override
  public void run()
  {
    while (!this.stopped)
    {
      QueuedEvent se;
      synchronized (this.queue)
      {
        if (this.queue.isEmpty())
        {
          try
          {
            // Timed, so a shutdown is seen even when no event comes.
            this.queue.wait(1000);
          }
          catch (InterruptedException ex)
          {
            return;
          }
          continue;
        }
        se = this.queue.remove(0);
      }
      if (!se.cancelled && !this.stopped)
      {
        runEvent(se);
      }
    }
  }

  /**
   * Marks the event so the worker skips it if it has already taken it off the queue.
   */
  public void cancel(QueuedEvent se)
  {
    se.cancelled = true;
  }

  private void runEvent(QueuedEvent se)
  {
    try
    {
      ScriptExecutionContext ctx = new ScriptExecutionContext(this.session, new ResponseHandler(se.continuation), null, null, se.classResolver, 8);
      Metadata input = ctx.getOrCreateItem(ScriptRunContext.INPUT);
      if (se.params != null)
      {
        input.copyFrom(se.params);
      }
      ctx.executeItem(se.script, input, null, toMetadata(se.item), toMetadata(se.data));
    }
    catch (Throwable t)
    {
      TraceLogger log = this.session.getTraceLogger();
      // An event that logs (skipjul) is not logged again, so a failing log script cannot feed
      // itself.
      if (log != null && (se.params == null || se.params.getString("skipjul") == null))
      {
        log.logError(se.script, "Error while running the queued event " + se.script + ".", t);
      }
    }
  }

  private static Metadata toMetadata(Appender values)
  {
    if (values == null || values instanceof Metadata)
    {
      return (Metadata) values;
    }
    Metadata m = new Metadata();
    m.copyFrom(values);
    return m;
  }
}
