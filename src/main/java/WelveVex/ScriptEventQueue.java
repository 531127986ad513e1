/*
 * Runs event scripts asynchronously: enqueue adds a QueuedEvent to a list shared with a Worker and
 * makes sure a daemon thread is running that worker. Each access to the list here, including
 * setting the worker's stopped flag and cancelling, holds the list's monitor, which also carries
 * the notification that wakes the worker. A failure while queuing is turned into a run of the
 * configured error-event script.
 */
package WelveVex;

import java.util.ArrayList;

public class ScriptEventQueue {
  private String label;

  /**
   * Without a session, enqueue and cancel do nothing.
   */
  public ProviderSession context = null;

  private Worker worker = null;

  private final ArrayList<QueuedEvent> queue = new ArrayList<QueuedEvent>();

  private Thread thread = null;

  /**
   * The worker is created once and reused by every thread started later.
   */
  public ScriptEventQueue(ProviderSession context) {
    this.context = context;
    this.worker = new Worker(context, this.queue);
  }

  /**
   * Only sets the worker's stopped flag under the list lock; the thread is not interrupted or
   * joined here.
   */
  public void shutdown() {
    synchronized (this.queue) {
      this.worker.stopped = true;

    }
  }

  public void enqueue(String scriptToExecute, Appender paramVars, Visitor2 continuation) {
    enqueue(scriptToExecute, paramVars, continuation, null, null);
  }

  public void enqueue(String scriptToExecute, Appender paramVars, Visitor2 continuation, Appender overrideSections, Appender overridePrivileges) {
    enqueue(scriptToExecute, paramVars, continuation, overrideSections, overridePrivileges, null);
  }

  public void enqueue(String scriptToExecute, Appender paramVars, Visitor2 continuation, Appender overrideSections, Appender overridePrivileges, ClassResolver2 stringBuilder) {
    // Nothing is queued when Utils.isGoogleAppEngine() reports true.
    if (Utils.isGoogleAppEngine())
      return;
    try {
      if (scriptToExecute == null || scriptToExecute.length() < 1) {
        return;
      }
      if (this.context == null) {
        return;
      }

      QueuedEvent se = new QueuedEvent(scriptToExecute, paramVars, continuation, overrideSections, overridePrivileges, stringBuilder);
      synchronized (this.queue) {
        this.queue.add(se);
        // A new thread starts when none exists or the last one has exited; it is a daemon, so it
        // does not keep the JVM alive.
        if (this.thread == null || !this.thread.isAlive()) {
          this.thread = new Thread(this.worker);
          this.thread.setDaemon(true);
          this.thread.start();
        }
        // Wakes a worker that is waiting on the list for new events.
        SystemUtils.notifyAll(this.queue);
      }
    } catch (Throwable t) {
      // Queues the error-event script with details of the failure, except when the failing script
      // is that error script itself (compared case-insensitively), which prevents endless
      // recursion.
      if (!StringUtil2.isNullOrEmpty(ProviderSession.errorEventScript) && !scriptToExecute.toLowerCase().equals(ProviderSession.errorEventScript.toLowerCase())) {

        Appender error = new Appender();
        error.setField("message", "Exception caused when trying to execute the event " + scriptToExecute + ".\n" + SqlException2.messageOf(t));
        error.setField("script", scriptToExecute);
        error.setField("type", "error");
        error.setField("timestamp", TraceLogger.currentTimestamp());

        enqueue(ProviderSession.errorEventScript, error, continuation);
      }
    }
  }

  /**
   * An empty pattern cancels every queued event; otherwise only events whose script matches the
   * pattern are removed. Matches are gathered first so the list is not changed while being
   * indexed, and each one is passed to worker.cancel before it is removed.
   */
  public void cancel(String script) {
    if (Utils.isGoogleAppEngine())
      return;
    if (this.context == null)
      return;
    if (this.worker == null)
      return;
    synchronized (this.queue) {
      if (this.queue.size() <= 0)
        return;
      ArrayList<QueuedEvent> remove = new ArrayList();
      if (StringUtil2.isNullOrEmpty(script)) {
        remove.addAll(this.queue);
      } else {
        for (int i = 0; i < this.queue.size(); i++) {
          QueuedEvent se = this.queue.get(i);
          if (StringUtil2.matchesPattern(script, se.script)) {
            remove.add(se);
          }
        }
      }
      for (int j = 0; j < remove.size(); j++) {
        QueuedEvent se = remove.get(j);
        this.worker.cancel(se);
        this.queue.remove(se);
      }
    }
  }
}
