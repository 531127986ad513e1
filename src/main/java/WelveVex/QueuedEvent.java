package WelveVex;

/**
 * A script waiting in a ScriptEventQueue to be run by its worker, with the values it is run with.
 */
class QueuedEvent
{
  /** The path of the script to run. */
  public String script;
  /** The input values of the run; may be null. */
  public Appender params;
  /** Receives the items the script emits; may be null. */
  public Visitor2 continuation;
  /** The item and data entries the script starts with; null keeps the new context's own. */
  public Appender item;
  public Appender data;
  /** Resolves the classes the script names; may be null. */
  public ClassResolver2 classResolver;
  /** Set when the event is cancelled; a cancelled event is not run. */
  public volatile boolean cancelled = false;

  public QueuedEvent(String script, Appender params, Visitor2 continuation, Appender item, Appender data, ClassResolver2 classResolver)
  {
    this.script = script;
    this.params = params;
    this.continuation = continuation;
    this.item = item;
    this.data = data;
    this.classResolver = classResolver;
  }
}
