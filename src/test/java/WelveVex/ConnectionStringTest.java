package WelveVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.junit.Test;

/**
 * Connection-string and property handling on the driver's connect path: the URL settings that
 * PooledSessionFactory reads with Converters.parseConnectionString, and the session's property store;
 * the JDBC URL a dialect builds for a cache database; and a cluster's channel and settings when one
 * channel fails a setting.
 */
public class ConnectionStringTest {

    @Test
    public void urlSettingsSkipThePrefixAndKeepQuotedSeparators() {
        Hashtable settings = Converters.parseConnectionString(
                "jdbc:mysql:Server=h;Port=3306; User = root ;Password='a;b''c';Other=\"x\"\"y\" ;Flag;Url=http://x:1/p", true);
        assertEquals("h", settings.get("server"));
        assertEquals("3306", settings.get("port"));
        assertEquals("root", settings.get("user"));
        assertEquals("a;b'c", settings.get("password"));
        assertEquals("x\"y", settings.get("other"));
        assertEquals("", settings.get("flag"));
        assertEquals("http://x:1/p", settings.get("url"));
        assertEquals(7, settings.size());
        // Only a colon before the first '=' ends a prefix; names keep their case unless asked.
        Hashtable plain = Converters.parseConnectionString("Server=h:1;Database=test", false);
        assertEquals("h:1", plain.get("Server"));
        assertEquals("test", plain.get("Database"));
        assertTrue(Converters.parseConnectionString(null, true).isEmpty());
    }

    @Test
    public void sessionPropertiesIgnoreCaseAndSpacesAndKeepCredentials() throws Exception {
        StatefulSession session = new StatefulSession("MySQL");
        session.setPropertyValue("Log File", "x.log");
        session.setPropertyValue("Port", "3307");
        session.setPropertyValue("uid", "bob");
        session.setPropertyValue("password", "pw");
        session.setPropertyValue("password", "");
        assertEquals("x.log", session.getProperty("LOGFILE"));
        assertEquals("3307", session.getProperty("port"));
        assertEquals("bob", session.getProperty("User"));
        assertEquals("pw", session.getProperty("Password"));
        assertNull(session.getProperty("Database"));
        assertFalse(PacketUtils.isDatabaseSchema(session));
        session.setPropertyValue("DatabaseIsSchema", "true");
        assertTrue(PacketUtils.isDatabaseSchema(session));
        assertFalse(PacketUtils.isDatabaseSchema(null));
    }

    @Test
    public void aClusterNeedsBothAServerAndAPortList() throws Exception {
        StatefulSession session = new StatefulSession("MySQL");
        session.setPropertyValue("Server", "h");
        session.setPropertyValue("Port", "3306");
        ClusterConnection2 servers = new ClusterConnection2(session);
        servers.setProperty("Server", "h1,h2");
        assertEquals("3306", servers.getProperty("Port"));
        servers.setProperty("Port", "3307,3308");
        assertEquals("h1", servers.getProperty("Server"));
        assertEquals("3307", servers.getProperty("Port"));
        ClusterConnection2 ports = new ClusterConnection2(session);
        ports.setProperty("Port", "3307,3308");
        assertEquals("h", ports.getProperty("Server"));
    }

    @Test
    public void aCacheDatabaseUrlWithoutADatabaseKeepsTheCredentials() throws Exception {
        HashMap<String, String> properties = new HashMap<String, String>();
        properties.put("server", "h");
        properties.put("port", "3306");
        properties.put("user", "root");
        properties.put("password", "pw");
        assertEquals("jdbc:mysql://h:3306/?user=root&password=pw", new MariaDbDialect(null).buildConnectionString(properties));
    }

    @Test
    public void aConfigValueOfALoneQuoteIsEmpty() {
        PropertyEntry entry = new PropertyEntry("Name=\"");
        assertEquals("Name", entry.getName());
        assertEquals("", entry.getValue());
    }

    @Test
    public void aClonedSettingsObjectKeepsItsOwnText() throws Exception {
        ConnectionSettings2 settings = new ConnectionSettings2();
        settings.setPassword("pw");
        ConnectionSettings2 copy = (ConnectionSettings2) settings.clone();
        copy.setPassword("other");
        copy.reset();
        assertEquals("pw", settings.getPassword());
    }

    /** A cluster of servers a and b, both channels in step, whose b channel fails the named call. */
    private static ClusterConnection clusterFailingOnB(FailoverChannelManager manager, String failing) throws Exception {
        Map<String, String> settings = Map.of("server", "a", "port", "1", "AlternateServers", "b");
        CDataConnection state = (CDataConnection) Proxy.newProxyInstance(CDataConnection.class.getClassLoader(),
                new Class<?>[] { CDataConnection.class }, (p, m, a) -> m.getName().equals("quoteIdentifier")
                        ? settings.get(a[0]) : m.getName().equals("getClusterManager") ? manager : null);
        manager.setConfig(state);
        manager.configure();
        manager.initDefaultChannel();
        manager.getChannels()[1].markAborted();
        Connection3 primary = (Connection3) Proxy.newProxyInstance(Connection3.class.getClassLoader(),
                new Class<?>[] { Connection3.class }, (p, m, a) -> {
                    if (m.getName().equals(failing) && manager.getCurrentChannel() == manager.getChannels()[1]) {
                        throw new Exception("b is down");
                    }
                    return null;
                });
        return new ClusterConnection(state, primary);
    }

    private static FailoverChannelManager channels() {
        return new FailoverChannelManager() {
            protected Stopwatch createChannel(String server, int port) {
                return (Stopwatch) Proxy.newProxyInstance(Stopwatch.class.getClassLoader(), new Class<?>[] { Stopwatch.class },
                        (p, m, a) -> m.getName().equals("getElapsed") ? 0L : null);
            }

            protected void onSwitch(ConnectionFacade listener, Stopwatch oldChannel, Stopwatch newChannel) {
            }
        };
    }

    @Test
    public void aClusterWhoseOtherChannelFailsToSetAutoCommitStaysOnItsChannelAndFlag() throws Exception {
        FailoverChannelManager manager = channels();
        ClusterConnection cluster = clusterFailingOnB(manager, "setAutoCommit");
        try {
            cluster.setAutoCommit(true);
        } catch (Exception e) {
            assertEquals("b is down", e.getMessage());
        }
        assertSame(manager.getChannels()[0], manager.getCurrentChannel());
        assertFalse(cluster.isClosed());
    }

    @Test
    public void aClusterWhoseOtherChannelFailsToSetTheTimeoutStaysOnItsChannelAndTimeout() throws Exception {
        FailoverChannelManager manager = channels();
        ClusterConnection cluster = clusterFailingOnB(manager, "setTimeout");
        try {
            cluster.setTimeout(30);
        } catch (Exception e) {
            assertEquals("b is down", e.getMessage());
        }
        assertSame(manager.getChannels()[0], manager.getCurrentChannel());
        assertEquals(0, cluster.getFetchSize());
    }

    @Test
    public void aSchemaConnectionAfterACatalogConnectionMapsTheDatabaseAsTheSchemaAlone() {
        for (String databaseIsSchema : new String[] { "false", "true", "false" }) {
            ConnectionFactory.createConnection((ConnectionProperties) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[] { ConnectionProperties.class, SessionContext.class }, (proxy, method, args) ->
                            "getProperty".equals(method.getName()) && args.length == 1 ? ("DatabaseIsSchema".equals(args[0]) ? databaseIsSchema : null)
                            : method.isDefault() ? java.lang.reflect.InvocationHandler.invokeDefault(proxy, method, args)
                            : method.getReturnType() == boolean.class ? (Object) false : method.getReturnType() == int.class ? (Object) 0 : null), null);
            boolean schema = Boolean.parseBoolean(databaseIsSchema);
            assertEquals(schema ? null : "Database", ConnectionFactory.defaultProperties.getOption(ConnectorProperty.CatalogProperty));
            assertEquals(schema ? "Database" : null, ConnectionFactory.defaultProperties.getOption(ConnectorProperty.SchemaProperty));
        }
    }
}
