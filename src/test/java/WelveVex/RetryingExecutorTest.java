package WelveVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The retrying executor that runs each part of a parallel query: a part that fails with a
 * retryable error on every attempt reaches the caller as that error once the retries are used up,
 * and a part that fails to start gives back its place among the parts that may run at once.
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

    @Test
    public void anOAuthCallRejectedEveryTimeRetriesOnlyWhileTheTokenCanBeRefreshed() throws Exception {
        // A token without a timestamp can't be refreshed: the rejection reaches the caller. A
        // token without its lifetime counts as expired once the retry sets it, and is refreshed.
        Map<String, String> noTimestamp = new HashMap<>(Map.of(OAuthConnection.PERSIST_TOKEN_KEY, "oauthaccesstoken=t"));
        try {
            oauthConnection(noTimestamp).executeStatement(null, null, 0);
            fail("the rejected call was reported as done");
        } catch (DatabaseException e) {
            assertEquals("token rejected", e.getMessage());
        }
        Map<String, String> noLifetime = new HashMap<>(noTimestamp);
        noLifetime.put(OAuthConnection.PERSIST_TIMESTAMP_KEY, "1");
        try {
            oauthConnection(noLifetime).executeStatement(null, null, 0);
        } catch (DatabaseException e) {
            // the token request itself is not sent in this build
        }
        assertNotEquals("1", noLifetime.get(OAuthConnection.PERSIST_TIMESTAMP_KEY));
    }

    @Test(timeout = 10000)
    public void aPartWhoseRequestCannotBeBuiltGivesItsPermitBack() throws Exception {
        // one permit per query; a part with no session can't build its request
        Map<String, String> properties = Map.of("_userconnection", "parts", "MaxThreads", "1");
        CDataConnection config = proxy(CDataConnection.class, (p, m, a) -> m.getName().equals("getProperty") ? properties.get(a[0]) : null);
        SchemaResolver source = new SchemaResolver(proxy(SessionContext.class, (p, m, a) -> m.getName().equals("getDialect") ? config : null), null);
        Visitable2 part = proxy(Visitable2.class, (p, m, a) -> null);
        for (int i = 0; i < 2; i++) {
            try {
                new PageIteratorProvider(source, null, part, null, null, null).execute();
                fail("the part was built");
            } catch (DatabaseException e) {
                assertEquals("The context must be set.  Shouldn't happen!", e.getMessage());
            }
        }
    }

    private static OAuthConnection oauthConnection(Map<String, String> properties) {
        InvocationHandler session = (proxy, method, args) -> {
            switch (method.getName()) {
            case "getProperty":
                return properties.get(args[0]);
            case "setProperty":
                return properties.put((String) args[0], (String) args[1]);
            case "getDialect":
                return proxy(CDataConnection.class, (p, m, a) -> null);
            default:
                return method.isDefault() ? InvocationHandler.invokeDefault(proxy, method, args) : null;
            }
        };
        ConnectionFacade delegate = proxy(ConnectionFacade.class, (p, m, a) -> {
            throw new DatabaseException("HY000", "token rejected", new QueryException("401", "Unauthorized"));
        });
        OAuthProvider provider = proxy(OAuthProvider.class, (p, m, a) -> m.getName().equals("isEnabled") ? true : null);
        return new OAuthConnection(proxy(ConnectionProperties.class, session, SessionContext.class), delegate, provider);
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler handler, Class<?>... more) {
        Class<?>[] types = new Class<?>[more.length + 1];
        types[0] = type;
        System.arraycopy(more, 0, types, 1, more.length);
        return (T) Proxy.newProxyInstance(type.getClassLoader(), types, handler);
    }
}
