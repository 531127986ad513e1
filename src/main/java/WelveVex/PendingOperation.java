package WelveVex;

import java.util.Vector;

/**
 * Events of an AMQP connection raised on a thread other than the one that services it. They are
 * queued here and run, in the order they came, by runPending on the owner thread; the raising
 * thread waits until isDone.
 */
class PendingOperation
{
  private static final int evLinkFlow         = 1;
  private static final int evFault            = 2;
  private static final int evMessage          = 3;
  private static final int evLinkAck          = 4;
  private static final int evTransferProgress = 5;

  private AmqpConnection owner;
  private Vector events = new Vector();
  private boolean running = false;

  PendingOperation(AmqpConnection owner)
  {
    this.owner = owner;
  }

  void queueLinkFlow(String linkName)
  {
    add(new Object[] {Integer.valueOf(evLinkFlow), linkName});
  }

  void queueFault(int faultCode, String faultText)
  {
    add(new Object[] {Integer.valueOf(evFault), Integer.valueOf(faultCode), faultText});
  }

  /**
   * The pattern array is kept by reference: the listener writes the message outcome into it on
   * the owner thread and the raising thread reads it once isDone.
   */
  void queueMessage(String sessionName, String linkName, String messageId, int[] pattern)
  {
    add(new Object[] {Integer.valueOf(evMessage), sessionName, linkName, messageId, pattern});
  }

  void queueLinkAck(String sessionName, String linkName, String messageId)
  {
    add(new Object[] {Integer.valueOf(evLinkAck), sessionName, linkName, messageId});
  }

  void queueTransferProgress(String sessionName, String linkName, String messageId, int totalLength, int sentLength)
  {
    add(new Object[] {Integer.valueOf(evTransferProgress), sessionName, linkName, messageId,
      Integer.valueOf(totalLength), Integer.valueOf(sentLength)});
  }

  /**
   * True when no event is queued or running.
   */
  boolean isDone()
  {
    synchronized (events)
    {
      return events.isEmpty() && !running;
    }
  }

  /**
   * Runs the queued events on the calling thread, which must be the owner thread, and wakes the
   * threads waiting on the connection's lock. An event is taken off the queue only once it has
   * run, so isDone stays false until then; an event that throws is dropped.
   */
  void runPending()
  {
    synchronized (owner.lock)
    {
      while (true)
      {
        Object[] event;
        synchronized (events)
        {
          if (events.isEmpty())
            break;
          event = (Object[]) events.get(0);
          running = true;
        }

        try
        {
          run(event);
        }
        finally
        {
          synchronized (events)
          {
            events.remove(0);
            running = false;
          }
          CoreUtils.notifyAllOn(owner.lock);
        }
      }
    }
  }

  private void add(Object[] event)
  {
    synchronized (events)
    {
      events.add(event);
    }
  }

  private void run(Object[] event)
  {
    switch (((Integer) event[0]).intValue())
    {
      case evLinkFlow:
        owner.notifyLinkFlow((String) event[1]);
        break;
      case evFault:
        owner.onFault(((Integer) event[1]).intValue(), (String) event[2]);
        break;
      case evMessage:
        owner.onMessage((String) event[1], (String) event[2], (String) event[3], (int[]) event[4]);
        break;
      case evLinkAck:
        owner.onLinkAck((String) event[1], (String) event[2], (String) event[3]);
        break;
      case evTransferProgress:
        owner.onTransferProgress((String) event[1], (String) event[2], (String) event[3],
          ((Integer) event[4]).intValue(), ((Integer) event[5]).intValue());
        break;
      default:
        break;
    }
  }
}
