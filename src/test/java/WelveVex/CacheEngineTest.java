package WelveVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.junit.Test;

/**
 * The cache engine: the lock that REPLICATE holds on a table while it runs (ReplicateWaitTime), the
 * file lock that readers share, the metadata cache, and the pool of cache connections.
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

    @Test
    public void exportedKeysOfASchemaAreFiledUnderTheReferencedTable() throws Exception {
        CDataConnection settings = (CDataConnection) Proxy.newProxyInstance(CDataConnection.class.getClassLoader(),
                new Class<?>[] { CDataConnection.class },
                (p, m, a) -> m.getName().equals("getBooleanOption") ? a[1] : null);
        MetadataCache4 cache = new MetadataCache4(settings, 0);
        ForeignKeyInfo key = new ForeignKeyInfo((short) 1, "db", "sales", "customer", "id",
                "db", "sales", "orders", "customer_id", "pk", "fk", 7, null);
        cache.setForeignKeys(null, null, null, 2, new ForeignKeyInfo[] { key });
        ForeignKeyInfo[] found = cache.getForeignKeys("db", "sales", "customer", MetadataType.ExportedForeignKeys);
        assertEquals(1, found.length);
        assertEquals("orders", found[0].getTableName());
    }

    @Test
    public void twoReadersHoldTheFileLockTogether() throws Exception {
        File file = File.createTempFile("readers", ".lock");
        file.deleteOnExit();
        ProcessFileLock lock = new ProcessFileLock(file.getPath());
        lock.lockShared(500);
        Exception[] error = new Exception[1];
        Thread second = new Thread(() -> {
            try {
                lock.lockShared(500);
                lock.unlockShared();
            } catch (Exception e) {
                error[0] = e;
            }
        });
        second.start();
        second.join();
        assertEquals(null, error[0]);
        lock.unlockShared();
        // the last reader lets the file go
        lock.lockExclusive(500);
        lock.unlockExclusive();
    }

    @Test
    public void closingThePoolDisconnectsItsConnections() throws Exception {
        List<String> calls = new ArrayList<>();
        DataContextFactory pool = new DataContextFactory(null) {
            @Override
            public ConnectionContext4 createDataContext(String url, Hashtable props) {
                return (ConnectionContext4) Proxy.newProxyInstance(ConnectionContext4.class.getClassLoader(),
                        new Class<?>[] { ConnectionContext4.class }, (p, m, a) -> {
                            calls.add(m.getName());
                            return null;
                        });
            }
        };
        pool.getDataContext("cache", new Hashtable<String, String>());
        pool.closeAll();
        assertEquals(Arrays.asList("connect", "rollback", "disconnect"), calls);
    }

    private static ResultSet2 rowOf(ColumnInfo2... columns) {
        return (ResultSet2) Proxy.newProxyInstance(ResultSet2.class.getClassLoader(), new Class<?>[] { ResultSet2.class },
                (p, m, a) -> {
                    switch (m.getName()) {
                        case "getColumns": return columns;
                        case "getColumnCount": return columns.length;
                        case "getValue": return columns[(Integer) a[0]].getName() + " value";
                        default: return null;
                    }
                });
    }

    @Test
    public void aCachedColumnResultCountsAndReadsItsThreeSyncColumns() throws Exception {
        ColumnInfo2 id = new ColumnInfo2(0, null, null, "t", "id", 4, 0, 10, 10, 0,
                false, false, false, false, false, true, false, null, null, null);
        CachedColumnResultSet result = new CachedColumnResultSet(rowOf(id, new ColumnInfo2("name", 12, 20)));
        assertEquals("id", result.readNextValue());
        assertEquals(result.getColumns().length, result.getColumnCount());
        assertEquals(Arrays.asList("name value", false, null, null),
                Arrays.asList(result.getValue(1), result.getValue(2), result.getValue(3), result.getValue(4)));
    }

    @Test
    public void aCachedColumnResultWithoutAKeyColumnStillListsTheSyncColumns() throws Exception {
        CachedColumnResultSet result = new CachedColumnResultSet(rowOf(new ColumnInfo2("name", 12, 20)));
        assertEquals(null, result.readNextValue());
        assertEquals("_cdatasync_end", result.getColumns()[3].getName());
    }
}
