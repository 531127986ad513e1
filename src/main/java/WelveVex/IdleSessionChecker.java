/*
 * Periodically sweeps a QueryCache on a daemon timer, handing each expired entry's key back to
 * storeEntry. start is idempotent and stop allows a later restart.
 */
package WelveVex;

import java.util.Timer;
import java.util.TimerTask;

class IdleSessionChecker {
    private static final int CHECK_INTERVAL_MS = 15000;
    private Timer timer = null;
    private QueryCache pool;

    public IdleSessionChecker(QueryCache pool) {
        this.pool = pool;
    }

    public void start() {
        if (timer != null) {
            return;
        }
        // A daemon timer does not keep the JVM alive.
        timer = new Timer(true);
        TimerTask cleanupTask = new TimerTask() {
            @Override
            public void run() {
                closeIdleSessions();
            }
        };
        // First sweep runs at once, then every 15 seconds.
        timer.schedule(cleanupTask, 0L, CHECK_INTERVAL_MS);
    }

    private void closeIdleSessions() {
        for(String key : pool.getKeys()) {
            if (pool.getEntry(key).isExpired()) {
                pool.storeEntry(key);
            }
        }
    }

    /**
     * Cancels the timer and clears it so start can create a new one.
     */
    public void stop() {
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
    }
}
