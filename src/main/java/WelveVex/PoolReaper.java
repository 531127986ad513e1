package WelveVex;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Closes the sessions that stayed idle too long in the pools of PooledSessionFactory, at a fixed
 * period, on a daemon thread.
 */
class PoolReaper
{
    private Timer timer;

    /**
     * Starts reaping after the delay, then once each period, both in milliseconds.
     */
    public synchronized void start(long delay, long period)
    {
        if(timer != null)
            return;

        timer = new Timer("PoolReaper", true);
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                PooledSessionFactory.releaseIfIdle();
            }
        }, delay, period);
    }

    public synchronized void stop()
    {
        if(timer != null)
        {
            timer.cancel();
            timer = null;
        }
    }
}
