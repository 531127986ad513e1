package WelveVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.List;

import org.junit.Test;

/**
 * The retrying executor that runs each part of a parallel query: a part that fails with a
 * retryable error on every attempt reaches the caller as that error once the retries are used up.
 */
public class RetryingExecutorTest {

    @Test
    public void aPartThatFailsOnEveryAttemptReportsTheLastError() throws Exception {
        StatefulSession settings = new StatefulSession("MySQL");
        settings.setPropertyValue("RetryWaitTime", "0");
        settings.setPropertyValue("MaximumRequestRetries", "2");
        int[] attempts = new int[1];
        RetryingExecutor executor = new RetryingExecutor(settings, new RowFetcher() {
            public void execute() throws Exception {
                attempts[0]++;
                throw new ErrorInfo("busy");
            }

            public List<MetadataTable> query() {
                return null;
            }
        });
        try {
            executor.execute();
            fail("the failed part was reported as done");
        } catch (ErrorInfo e) {
            assertEquals("busy", e.getMessage());
        }
        assertEquals(2, attempts[0]);
    }
}
