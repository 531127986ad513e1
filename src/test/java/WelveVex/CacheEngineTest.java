package WelveVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * The cache engine: the lock that REPLICATE holds on a table while it runs (ReplicateWaitTime).
 */
public class CacheEngineTest {

    private static void assertBusy(RequestHandler2 lock, int waitTime) throws Exception {
        try {
            lock.setFetchSize(waitTime);
            fail("the table is held");
        } catch (StreamException2 e) {
            assertEquals("Replicate is busy.", e.getMessage());
        }
    }

    @Test
    public void aTableIsReplicatedByOneHolderAtATime() throws Exception {
        RequestHandler2 first = RequestHandler2.create("CacheEngineTest.t", RequestHandler2.PLAIN_MODE);
        first.setFetchSize(1000);
        // a second replicate is refused once its wait time is over
        RequestHandler2 second = RequestHandler2.create("CacheEngineTest.t", RequestHandler2.PLAIN_MODE);
        assertBusy(second, 100);
        // one that is waiting takes the table when the first lets it go, and holds it
        Exception[] error = new Exception[1];
        Thread waiting = new Thread(() -> {
            try {
                second.setFetchSize(5000);
            } catch (Exception e) {
                error[0] = e;
            }
        });
        waiting.start();
        Thread.sleep(300);
        first.execute();
        waiting.join();
        assertEquals(null, error[0]);
        assertBusy(RequestHandler2.create("CacheEngineTest.t", RequestHandler2.PLAIN_MODE), 100);
        second.execute();
    }
}
