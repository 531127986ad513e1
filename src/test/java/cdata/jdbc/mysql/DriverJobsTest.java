package cdata.jdbc.mysql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;

import org.apache.sshd.common.session.Session;
import org.apache.sshd.common.util.net.SshdSocketAddress;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.forward.StaticDecisionForwardingFilter;
import org.apache.sshd.server.forward.TcpForwardingFilter;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.junit.Test;

import WelveVex.CommandLineTool;
import WelveVex.JdbcRemotingService;
import WelveVex.NameValueList;

/**
 * The driver's jobs from the program's start, against the MySQL-compatible server named by the
 * system properties mysql.server and mysql.port (this machine by default). No license verifies here,
 * so each job ends at the license check.
 */
public class DriverJobsTest {

    private static final String SERVER = System.getProperty("mysql.server", "localhost");
    private static final String PORT = System.getProperty("mysql.port", "3306");

    private static String url(String extra) {
        return "jdbc:mysql:Server=" + SERVER + ";Port=" + PORT + ";User=root;Password=;Database=test;" + extra;
    }

    private static void assertRefused(Connection connection, String expected) throws SQLException {
        try (Statement statement = connection.createStatement()) {
            statement.executeQuery("SELECT 1");
            fail("the query ran without a license");
        } catch (SQLException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(expected));
        }
    }

    @Test
    public void driverManagerConnectsAndTheLicenseCheckRefusesTheQuery() throws Exception {
        Driver driver = DriverManager.getDriver(url(""));
        assertTrue(driver instanceof MySQLDriver);
        assertNull(driver.connect("jdbc:other:Server=" + SERVER, new Properties()));
        try (Connection connection = DriverManager.getConnection(url(""))) {
            assertRefused(connection, "license");
        }
    }

    @Test
    public void dataSourceAndItsJndiReferenceConnectAndTheLicenseCheckRefusesTheQuery() throws Exception {
        MySQLDataSource dataSource = new MySQLDataSource(url(""));
        try (Connection connection = dataSource.getConnection()) {
            assertRefused(connection, "license");
        }
        Object bound = new MySQLDataSourceObjectFactory().getObjectInstance(dataSource.getReference(), null, null, null);
        try (Connection connection = ((MySQLDataSource) bound).getConnection()) {
            assertEquals("test", connection.getCatalog());
        }
    }

    @Test
    public void pooledConnectionTellsItsListenerOnceWhenTheLogicalConnectionCloses() throws Exception {
        PooledConnection pooled = new MySQLConnectionPoolDataSource(url("")).getPooledConnection();
        AtomicInteger closed = new AtomicInteger();
        pooled.addConnectionEventListener(new ConnectionEventListener() {
            public void connectionClosed(ConnectionEvent event) {
                closed.incrementAndGet();
            }

            public void connectionErrorOccurred(ConnectionEvent event) {
                fail(String.valueOf(event.getSQLException()));
            }
        });
        Connection logical = pooled.getConnection();
        assertRefused(logical, "license");
        logical.close();
        logical.close();
        assertEquals(1, closed.get());
        assertTrue(logical.isClosed());
        try {
            logical.createStatement();
            fail("a closed logical connection was used");
        } catch (SQLException expected) {
        }
        assertEquals("test", pooled.getConnection().getCatalog());
        pooled.close();
    }

    @Test
    public void anExhaustedPoolRefusesUntilItsConnectionIsClosed() throws Exception {
        String pooled = url("UseConnectionPooling=true;PoolMaxSize=1;PoolWaitTime=1;");
        try (Connection first = DriverManager.getConnection(pooled)) {
            assertConnectFails(pooled, "No pooled connection became free");
        }
        try (Connection again = DriverManager.getConnection(pooled)) {
            assertEquals("test", again.getCatalog());
        }
    }

    @Test
    public void closingTheConnectionEndsItsSocketToTheServer() throws Exception {
        CountDownLatch ended = new CountDownLatch(1);
        try (ServerSocket relay = new ServerSocket(0)) {
            new Thread(() -> {
                try (Socket client = relay.accept(); Socket server = new Socket(SERVER, Integer.parseInt(PORT))) {
                    new Thread(() -> pipe(server, client)).start();
                    pipe(client, server);
                    ended.countDown();
                } catch (IOException e) {
                }
            }).start();
            Connection connection = DriverManager.getConnection(url("").replace("Port=" + PORT, "Port=" + relay.getLocalPort()));
            connection.close();
            assertTrue("the socket stayed open after close", ended.await(10, TimeUnit.SECONDS));
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException e) {
        }
    }

    @Test
    public void commandLinePrintsTheVersionAndTheHost() throws Exception {
        assertTrue(runMain("-version").contains("JDBC Driver for MySQL"));
        assertTrue(runMain("-hostname").contains("NodeId:"));
    }

    @Test
    public void remotingServiceStartsOnlyBehindTheLicenseCheck() throws Exception {
        String connection = url("").substring("jdbc:mysql:".length());
        NameValueList options = CommandLineTool.parseArgs(new String[] {"-host", connection, "-maxthreads", "2"});
        PrintStream out = System.out;
        System.setOut(new PrintStream(new ByteArrayOutputStream(), true));
        try {
            CommandLineTool.runService(new JdbcRemotingService(), options, "Acme JDBC Driver For MySQL 2022");
            fail("the remoting service started without a license");
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains("license"));
        } finally {
            System.setOut(out);
        }
    }

    private static String runMain(String... args) {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            MySQLDriverMain.main(args);
        } finally {
            System.setOut(out);
        }
        return buffer.toString();
    }

    @Test
    public void noRuntimeKeyPassesTheLicenseCheck() throws Exception {
        MySQLDriver.setRTK("ABCDEFGH");
        try (Connection connection = DriverManager.getConnection(url("RTK=XYZ;"))) {
            assertRefused(connection, "could not be verified");
        } finally {
            MySQLDriver.setRTK(null);
        }
    }

    @Test
    public void preparedStatementsCountTheirMarkersAndCallEscapesReachTheServer() throws Exception {
        try (Connection connection = DriverManager.getConnection(url(""))) {
            PreparedStatement statement = connection.prepareStatement("SELECT ? + ?");
            assertEquals(2, statement.getParameterMetaData().getParameterCount());
            try {
                statement.setInt(0, 1);
                fail("parameter index 0 was taken");
            } catch (SQLException e) {
                assertTrue(e.getMessage(), e.getMessage().contains("Index out of range"));
            }
            try {
                connection.prepareCall("{call no_such_procedure(?)}");
                fail("a missing procedure was prepared");
            } catch (SQLException e) {
                assertTrue(e.getMessage(), e.getMessage().contains("does not exist"));
            }
        }
    }

    @Test
    public void theUrlWinsOverPropertiesAndBadSqlFailsBeforeItIsSent() throws Exception {
        Properties properties = new Properties();
        properties.setProperty("Database", "no_such_database");
        try (Connection connection = DriverManager.getConnection(url(""), properties)) {
            assertEquals("test", connection.getCatalog());
            try (Statement statement = connection.createStatement()) {
                statement.executeQuery("SELEC 1");
                fail("a statement that is no SQL ran");
            } catch (SQLException e) {
                assertTrue(e.getMessage(), e.getMessage().contains("Syntax error near [SELEC]"));
            }
        }
    }

    @Test
    public void serverErrorsReachTheCaller() {
        assertConnectFails(url("").replace("Password=;", "Password=wrong;"), "Access denied");
        assertConnectFails(url("").replace("Database=test;", "Database=no_such_database;"), "Unknown database");
    }

    @Test
    public void settingsWrittenInAnotherCaseReachTheConnection() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertConnectFails(url("FirewallType=SOCKS5;FirewallServer=127.0.0.1;FirewallPort=" + closedPort + ";"), "Connection refused");
        assertConnectFails(url("UseSSL=true;SSLServerCert=no_such_server.crt;"), "no_such_server.crt");
    }

    @Test
    public void aSwitchToTheClearPasswordPluginWithoutSslIsRefused() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            new Thread(() -> {
                try (Socket client = server.accept()) {
                    // A greeting offering protocol 4.1, secure connection and plugin auth, then a switch to mysql_clear_password
                    OutputStream out = client.getOutputStream();
                    out.write(packet(0, "\n5.7.0\0\1\0\0\0abcdefgh\0\0\u0082\u0021\2\0\u0008\0\u0015\0\0\0\0\0\0\0\0\0\0ijklmnopqrst\0mysql_native_password\0"));
                    DataInputStream in = new DataInputStream(client.getInputStream());
                    in.readNBytes(in.readUnsignedByte() + 3);
                    out.write(packet(2, "\u00femysql_clear_password\0"));
                    in.readNBytes(in.readUnsignedByte() + 3);
                } catch (IOException e) {
                }
            }).start();
            assertConnectFails(url("").replace("Password=;", "Password=secret;").replace("Port=" + PORT, "Port=" + server.getLocalPort()), "requires an SSL connection");
        }
    }

    private static byte[] packet(int sequenceId, String payload) {
        byte[] data = payload.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1), framed = new byte[data.length + 4];
        framed[0] = (byte) data.length;
        framed[3] = (byte) sequenceId;
        System.arraycopy(data, 0, framed, 4, data.length);
        return framed;
    }

    @Test
    public void firewallSignsInToASocks5ProxyWithItsUserAndPassword() throws Exception {
        List<String> seen = new CopyOnWriteArrayList<String>();
        try (ServerSocket proxy = new ServerSocket(0)) {
            new Thread(() -> {
                try {
                    while (true) {
                        Socket client = proxy.accept();
                        new Thread(() -> socks5(client, seen)).start();
                    }
                } catch (IOException e) {
                }
            }).start();
            String firewall = "FirewallType=SOCKS5;FirewallServer=127.0.0.1;FirewallPort=" + proxy.getLocalPort() + ";FirewallUser=fu;FirewallPassword=";
            try (Connection connection = DriverManager.getConnection(url(firewall + "fp;"))) {
                assertRefused(connection, "license");
            }
            assertEquals("[fu]", seen.toString());
            assertConnectFails(url(firewall + "wrong;"), "authentication failed");
        }
    }

    // A SOCKS5 proxy that signs in user fu with password fp (RFC 1929) and forwards to the server.
    private static void socks5(Socket client, List<String> seen) {
        try (Socket socket = client) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            in.readNBytes(in.readUnsignedShort() & 0xff);
            out.write(new byte[] {5, 2});
            in.readUnsignedByte();
            String user = new String(in.readNBytes(in.readUnsignedByte()));
            boolean signedIn = "fu".equals(user) && "fp".equals(new String(in.readNBytes(in.readUnsignedByte())));
            seen.add(user);
            out.write(new byte[] {1, (byte) (signedIn ? 0 : 1)});
            if (!signedIn)
                return;
            int addressType = in.readNBytes(4)[3];
            in.readNBytes(addressType == 1 ? 4 : addressType == 4 ? 16 : in.readUnsignedByte());
            in.readUnsignedShort();
            out.write(new byte[] {5, 0, 0, 1, 0, 0, 0, 0, 0, 0});
            try (Socket server = new Socket(SERVER, Integer.parseInt(PORT))) {
                new Thread(() -> pipe(server, socket)).start();
                pipe(socket, server);
            }
        } catch (IOException e) {
        }
    }

    @Test
    public void sshTunnelSignsInAndCarriesTheConnection() throws Exception {
        List<String> seen = new CopyOnWriteArrayList<String>();
        SshServer sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        sshd.setPasswordAuthenticator((user, password, session) -> seen.add("sign-in " + user) && "secret".equals(password));
        sshd.setForwardingFilter(new StaticDecisionForwardingFilter(true) {
            public boolean canConnect(TcpForwardingFilter.Type type, SshdSocketAddress address, Session session) {
                return seen.add("forward to " + address.getPort());
            }
        });
        sshd.start();
        try {
            String ssh = "UseSSH=true;SSHServer=127.0.0.1;SSHPort=" + sshd.getPort() + ";SSHUser=tunnel;SSHPassword=";
            try (Connection connection = DriverManager.getConnection(url(ssh + "secret;"))) {
                assertRefused(connection, "license");
            }
            assertTrue(seen.toString(), seen.contains("sign-in tunnel") && seen.contains("forward to " + PORT));
            assertConnectFails(url(ssh + "wrong;"), "Auth fail");
        } finally {
            sshd.stop(true);
        }
    }

    @Test
    public void aWrongSshServerFingerprintFailsWithTheHostKeyMessage() throws Exception {
        SshServer sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        sshd.setPasswordAuthenticator((user, password, session) -> true);
        sshd.start();
        try {
            assertConnectFails(url("UseSSH=true;SSHServer=127.0.0.1;SSHPort=" + sshd.getPort() + ";SSHUser=tunnel;SSHPassword=secret;"
                    + "SSHServerFingerPrint=00:11:22:33:44:55:66:77:88:99:aa:bb:cc:dd:ee:ff;"), "host key does not match");
        } finally {
            sshd.stop(true);
        }
    }

    private static void assertConnectFails(String url, String expected) {
        try (Connection connection = DriverManager.getConnection(url)) {
            fail("connected with " + url);
        } catch (SQLException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(expected));
        }
    }
}
