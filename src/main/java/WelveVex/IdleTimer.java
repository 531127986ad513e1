package WelveVex;

import java.util.Timer;

/**
 * The timer that runs the remoting service's idle cleanup. Its thread is a daemon, so the timer
 * never keeps the JVM running by itself.
 */
class IdleTimer extends Timer
{
    public IdleTimer()
    {
        super("IdleTimer", true);
    }

    /**
     * Stops the timer; the tasks scheduled on it run no more.
     */
    public void stop()
    {
        this.cancel();
    }
}
