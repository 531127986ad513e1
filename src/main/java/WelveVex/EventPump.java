package WelveVex;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.MenuComponent;
import java.awt.Toolkit;

/**
 * Pumps AWT events while an action waits. The first call only sets up the queue; later calls do
 * the dispatching.
 */
class EventPump
{

	public static EventQueue queue = null;
	public static Thread dispatchThread = null;
	public static int eventMode = BaseControl.getEventMode();

	private final static AWTEvent wakeupEvent = new ActiveTask();

	public static void pump(BaseControl action)
	{
		// Create a temporary event queue.
		if (queue == null)
		{
			EventQueue eventQueue = null;
			try
			{
				eventQueue = Toolkit.getDefaultToolkit().getSystemEventQueue();
			}
			catch (Throwable t)
			{
			}
			// Without a system queue the action is marked not finished and nothing is pumped.
			if (eventQueue == null)
			{
				action.setFinished(false);
				return;
			}
			
			if (eventMode == 1)
			{
				// Use the system event queue directly.
				queue = eventQueue;
			}
			else
			{
				// Remember the dispatch thread if we are on it.
				if (EventQueue.isDispatchThread())
				{
					dispatchThread = Thread.currentThread();
				}
				
				// Push a private queue on top of the system queue.
				if (action.isPending() || dispatchThread != null || EventQueue.isDispatchThread())
				{
					queue = new ResettingEventQueue();
					eventQueue.push(queue);
				}
			}
			
			return;
		}

		if (eventMode == 1)
		{
			// Dispatch a single pending event.
			if (queue.peekEvent() != null)
			{
				try
				{
					AWTEvent event = queue.getNextEvent();
					Object source = event.getSource();
					if (source instanceof Component)
					{
						((Component)source).dispatchEvent(event);
					}
					else if (source instanceof MenuComponent)
					{
						((MenuComponent)source).dispatchEvent(event);
					}
				}
				catch (Throwable t)
				{
				}
				finally
				{
					// Released after each single dispatch, even when dispatching throws.
					action.release();
				}
				return;
			}
		}
		else
		{
			// Only process request if we are on the dispatch thread, or
			//   the dispatch thread is known.
			if (dispatchThread != null || EventQueue.isDispatchThread())
			{
				// Pump the queue for any pending messages.
				try
				{
					if (queue.peekEvent() != null)
					{
						// Dispatch the available events.
						while (queue.peekEvent() != null)
						{
							AWTEvent event = queue.getNextEvent();
							((ResettingEventQueue)queue).dispatchEvent(event);
						}
					}
					else
					{
						// Request to trigger a wakeup call.
						queue.postEvent(wakeupEvent);
					}
				}
				catch (Throwable t)
				{
				}
			}
		}
	}

};
