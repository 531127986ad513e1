/*
 * Timer task that calls flushExpired on its owning logger each time the timer runs it.
 */
package WelveVex;

import java.util.TimerTask;

class RefreshTask extends TimerTask {

    private AbstractLogger owner;

    public RefreshTask(AbstractLogger owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.flushExpired();
    }
}
