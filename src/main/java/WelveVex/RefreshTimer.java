/*
 * A daemon timer whose one task asks the pool manager to close idle connections. scheduleAt starts
 * it with a delay and period, and stopTimer cancels both the task and the timer.
 */
package WelveVex;

import java.util.Timer;
import java.util.TimerTask;

class RefreshTimer extends Timer
   {
     private RefreshTask refreshTask = new RefreshTask();

     public RefreshTimer()
       {
         super(true); // daemon.
       }

     public void scheduleAt(long delay, long period)
       {
         // The same task instance is reused, so a second call, or a call after stopTimer, makes
         // Timer throw IllegalStateException.
         schedule(refreshTask, delay, period);
       }

     public void stopTimer()
       {
         refreshTask.cancel();
         cancel();
       }

     class RefreshTask extends TimerTask
       {
         @Override
         public void run()
           {
             PoolManager.getInstance().closeIdleConnections();
           }
       }
   }
