/*
 * Event queue that resets shared EventPump state as the queue changes: after push or pop it clears
 * EventPump.queue, and getNextEvent drops EventPump.dispatchThread when eventMode exceeds 1 and
 * the caller is the event dispatch thread.
 */
package WelveVex;

import java.awt.AWTEvent;
import java.awt.EventQueue;

class ResettingEventQueue extends EventQueue
{
    @Override
    protected void dispatchEvent(final AWTEvent event) {
        super.dispatchEvent(event);
    }
    
    @Override
    public void push(final EventQueue queue) {
        super.push(queue);
        EventPump.queue = null;
    }
    
    @Override
    protected void pop() {
        super.pop();
        EventPump.queue = null;
    }
    
    @Override
    public AWTEvent getNextEvent() throws InterruptedException {
        if (EventPump.dispatchThread != null && EventPump.eventMode > 1 && EventQueue.isDispatchThread()) {
            EventPump.dispatchThread = null;
        }
        return super.getNextEvent();
    }
}
