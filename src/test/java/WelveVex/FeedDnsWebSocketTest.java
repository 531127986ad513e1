package WelveVex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.Test;

/**
 * The RSS component's reading and writing of a feed, the Atom client's loading and writing of a
 * feed, the DNS client's reading of an answer, and a WebSocket's opening handshake and first frames
 * against a local server.
 */
public class FeedDnsWebSocketTest {
    private static final String FEED = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n"
        + "<rss version=\"0.92\"><channel><title>News</title><link>http://h/</link><description>d</description>"
        + "<image><url>http://h/i.png</url><title>t</title><link>http://h/</link><description>x</description></image>"
        + "<item><title>First</title><description>a</description></item>"
        + "<item><title>Second</title><description>b</description><category>c1</category><category>c2</category></item>"
        + "</channel></rss>";

    @Test
    public void rssFeedIsReadByPathAndWrittenBack() {
        RssComponent rss = new RssComponent(null, null);
        rss.setXml(FEED);
        assertEquals(2, rss.getRssVersion());
        assertEquals(2, rss.getItemCount());
        assertEquals("News", rss.getProperty("channel/title"));
        // items count from 1, and image paths are taken under the channel
        assertEquals("Second", rss.getProperty("item[2]/title"));
        assertEquals("http://h/i.png", rss.getProperty("image/url"));
        assertEquals("2", rss.config("GetPropertyCount=item[2]/category"));
        try {
            rss.getProperty("item[1]/nosuch");
            fail("an unknown element is an error");
        } catch (ApiException ex) {
            assertEquals(233, ex.getErrorCode());
        }
        rss.addItem("Third", "c", "http://h/3");
        String xml = rss.getXml();
        assertTrue(xml, xml.contains("<rss version=\"0.92\""));
        assertTrue(xml, xml.indexOf("Third") >= 0 && xml.indexOf("Third") < xml.indexOf("First"));
        rss.config("MaxItems=1");
        rss.setXml(FEED);
        assertEquals(1, rss.getItemCount());
    }

    @Test
    public void atomFeedLoadedFromAFileIsKeptReplacedAndWrittenEscaped() throws Exception {
        byte[] feed = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<feed xmlns=\"http://www.w3.org/2005/Atom\">"
            + "<title>News &amp; Views</title><link href=\"http://h/?a=1&amp;b=2\"/>"
            + "<entry><title>First</title></entry><entry><title>Second</title></entry></feed>").getBytes(StandardCharsets.UTF_8);
        Path file = Files.createTempFile("feed", ".xml");
        Files.write(file, feed);
        AtomFeedClient client = new AtomFeedClient(null, new Object());
        client.loadFromUrl(file.toString());
        assertArrayEquals(feed, client.getContent());

        ((AtomEntry) client.getEntries().elementAt(0)).parseXml("<entry><title>Replaced</title></entry>");
        client.saveToFile(file.toString());
        String saved = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        assertTrue(saved, saved.contains("<title>News &amp; Views</title>"));
        assertTrue(saved, saved.contains("<link href=\"http://h/?a=1&amp;b=2\"/>"));
        assertTrue(saved, !saved.contains("First") && saved.indexOf("Replaced") < saved.indexOf("Second"));

        AtomEntry entry = new AtomEntry("T", "c", "http://h/?a=1&b=2");
        entry.setAuthorName("Ann & Bob");
        String xml = entry.toXmlString();
        assertTrue(xml, xml.contains("href=\"http://h/?a=1&amp;b=2\"") && xml.contains("<name>Ann &amp; Bob</name>"));
    }

    private static byte[] answer(int flags, int answers) {
        byte[] head = { 0x12, 0x34, (byte) (flags >> 8), (byte) flags, 0, 1, 0, (byte) answers, 0, 0, 0, 0,
            1, 'a', 7, 'e', 'x', 'a', 'm', 'p', 'l', 'e', 0, 0, 1, 0, 1 };
        // the answer's name points back to the question's name at offset 12
        byte[] record = { (byte) 0xC0, 12, 0, 1, 0, 1, 0, 0, 1, 0x2C, 0, 4, 1, 2, 3, 4 };
        byte[] packet = new byte[head.length + record.length * answers];
        System.arraycopy(head, 0, packet, 0, head.length);
        for (int i = 0; i < answers; i++) {
            System.arraycopy(record, 0, packet, head.length + i * record.length, record.length);
        }
        return packet;
    }

    @Test
    public void dnsAnswerIsReadIntoRecordsAndReported() {
        final Object[] reported = new Object[5];
        ResultHandler2 listener = new ResultHandler2() {
            public void onStatus(int rows, String message) {
            }

            public void onColumn(int id, String name, int code, String message, boolean authoritative) {
                reported[0] = id;
                reported[1] = name;
                reported[2] = code;
                reported[3] = message;
                reported[4] = authoritative;
            }

            public void onRow(String t, int i, byte[] r, String a, String b, String c, boolean[] n) {
            }

            public void onError(String message, int code, String state) {
            }
        };
        DnsResolver dns = new DnsResolver(listener, null);
        // answers are handed over under the resolver's lock, as its receive thread does
        synchronized (dns.lock) {
            dns.onDataReceived(answer(0x8580, 1), "127.0.0.1", 53);
        }
        assertEquals(1, dns.open().size());
        DnsRecord record = (DnsRecord) dns.open().elementAt(0);
        assertEquals("a.example", record.getName());
        assertEquals(300, record.getTtl());
        assertEquals("1.2.3.4", dns.getRecordText(0, "address"));
        assertEquals(0x1234, reported[0]);
        assertEquals("a.example", reported[1]);
        assertEquals(0, reported[2]);
        assertEquals(Boolean.TRUE, reported[4]);

        // a name error with no records is reported as "no records"
        synchronized (dns.lock) {
            dns.onDataReceived(answer(0x8183, 0), "127.0.0.1", 53);
        }
        assertEquals(100, reported[2]);
        assertEquals("No records were found.", dns.getStatusMessage());
    }

    @Test(timeout = 10000)
    public void aDnsLookupWithATimeoutReturnsWhenTheAnswerArrives() throws Exception {
        final DatagramSocket server = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        Thread peer = new Thread() {
            public void run() {
                try {
                    DatagramPacket query = new DatagramPacket(new byte[512], 512);
                    server.receive(query);
                    byte[] reply = answer(0x8580, 1);
                    server.send(new DatagramPacket(reply, reply.length, query.getSocketAddress()));
                } catch (Exception ex) {
                }
            }
        };
        peer.start();
        DnsResolver dns = new DnsResolver(null, null);
        dns.setHost("127.0.0.1");
        dns.setRemotePort(server.getLocalPort());
        dns.setTimeout(5);
        dns.lookup("a.example");
        server.close();
        assertEquals("1.2.3.4", dns.getRecordText(0, "address"));
    }

    @Test
    public void anLdapPasswordChangeEscapesTheUserIdInTheEntryDn() throws Exception {
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        final String[] dn = { "" };
        Thread peer = new Thread() {
            public void run() {
                // answers each request with success and keeps the entry DN of the modify request
                try (Socket s = server.accept()) {
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    while (true) {
                        in.readUnsignedByte();
                        byte[] message = new byte[in.readUnsignedByte()];
                        in.readFully(message);
                        int op = message[3] & 0xff;
                        if (op == 0x66) {
                            dn[0] = new String(message, 7, message[6], "UTF-8");
                        } else if (op == 0x42) {
                            return;
                        }
                        s.getOutputStream().write(new byte[] { 0x30, 12, 2, 1, message[2], (byte) (op + 1), 7, 10, 1, 0, 4, 0, 4, 0 });
                    }
                } catch (Exception ex) {
                    dn[0] = ex.toString();
                }
            }
        };
        peer.start();
        LdapConnection ldap = new LdapConnection(null, null);
        ldap.setRemoteHost("127.0.0.1");
        ldap.setRemotePort(server.getLocalPort());
        ldap.config("UsersDN=CN=Users,DC=example,DC=com");
        ldap.changePassword("Smith, John", "", "secret");
        peer.join(5000);
        server.close();
        assertEquals("CN=Smith\\, John,CN=Users,DC=example,DC=com", dn[0]);
    }

    @Test
    public void webSocketHandshakeIsCheckedAndFramesAreRead() throws Exception {
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        final String[] accept = { "" };
        Thread peer = new Thread() {
            public void run() {
                try (Socket s = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
                    String line, key = "";
                    while ((line = in.readLine()) != null && line.length() > 0) {
                        if (line.toLowerCase().startsWith("sec-websocket-key:")) {
                            key = line.substring(18).trim();
                        }
                    }
                    accept[0] = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                        .digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes("ISO-8859-1")));
                    OutputStream out = s.getOutputStream();
                    out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                        + "Sec-WebSocket-Accept: " + accept[0] + "\r\n\r\n").getBytes("ISO-8859-1"));
                    // a text frame "hi", then a close frame with code 1000
                    out.write(new byte[] { (byte) 0x81, 2, 'h', 'i', (byte) 0x88, 2, 3, (byte) 0xE8 });
                    out.flush();
                    Thread.sleep(300);
                } catch (Exception ex) {
                    accept[0] = ex.toString();
                }
            }
        };
        peer.start();
        final List<String> events = new ArrayList<String>();
        WebSocketListener sink = new WebSocketListener() {
            public void onConnected(int code, String text) { events.add("connected " + code); }
            public void onDisconnect(String message, int code, String text) { }
            public void onMessage(int type, byte[] data, boolean done) { events.add("message " + type + " " + new String(data)); }
            public void onDisconnected(int code, String text) { events.add("disconnected " + code); }
            public void onStatus(int code, String text) { events.add("error " + code); }
            public void notifyString(String name, String value) { }
            public void notifyClose(int level, String message, String type) { }
            public void onFlushed() { }
            public void notifyBooleans(String location, boolean[] follow) { }
            public void notifyDetails(String a, String b, String c, String d, String e, boolean f) { }
        };
        WebSocketConnection ws = new WebSocketConnection(sink, null);
        ws.setUrl("ws://127.0.0.1:" + server.getLocalPort() + "/chat");
        ws.setConnected(true);
        for (int i = 0; i < 100 && !events.contains("disconnected 1000"); i++) {
            ws.doEvents();
        }
        server.close();
        assertEquals("[connected 0, message 1 hi, disconnected 1000]", events.toString());
    }

    @Test
    public void anRssErrorBeforeAnyHeaderIsWritten() throws Exception {
        RssResponseWriter writer = new RssResponseWriter();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        writer.stream = out;
        writer.handleErrorWithCause(null, new DatabaseException("HY000", "boom"));
        String text = out.toString("UTF-8");
        assertTrue(text, text.endsWith("<rsb:ecode>HY000</rsb:ecode><rsb:emessage>boom</rsb:emessage>"));
    }

    @Test
    public void aTreeNodePutBackFirstIsRemovedAgainAndAPathMatchingNothingIsIgnored() {
        TreeNode root = new TreeNode();
        TreeNode a = new TreeNode();
        TreeNode b = new TreeNode();
        root.appendChild(a);
        root.appendChild(b);
        root.removeChild(b);
        // A position past the end puts the node first.
        root.insertChildAt(b, 5);
        root.removeChild(b);
        assertSame(a, root.getFirstChild());
        root.removeByPath("missing");
        assertEquals(1, root.getChildCount());
    }

    @Test
    public void aVCardKeepsAPlainTelephoneNumberAndTheGeoCoordinates() throws Exception {
        final java.util.HashMap<String, String> values = new java.util.HashMap<String, String>();
        final Column3 current = (Column3) java.lang.reflect.Proxy.newProxyInstance(Column3.class.getClassLoader(), new Class[] { Column3.class }, (p, m, a) -> null);
        RecordStore store = (RecordStore) java.lang.reflect.Proxy.newProxyInstance(RecordStore.class.getClassLoader(), new Class[] { RecordStore.class },
            (p, m, a) -> {
                if (m.getName().equals("getCurrent")) return current;
                if (m.getName().equals("writeString") || m.getName().equals("putString")) values.put((String) a[0], (String) a[1]);
                return m.getName().equals("readString") ? values.get(a[0]) : null;
            });
        values.put("format", "vcard");
        FormatHandler.forContext(store).read(new InputStreamReader(new java.io.ByteArrayInputStream(
            "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Ann\r\nTEL;TYPE=WORK:+1 555 0100\r\nGEO:geo:37.38,-122.08\r\nNOTE:<b>x</b>\r\nEND:VCARD\r\n".getBytes("UTF-8")), "UTF-8"));
        assertEquals("+1 555 0100", values.get("tel#1"));
        assertEquals("37.38,-122.08", values.get("geo#1"));
        // the value is kept as given, and shown as text in the card's table
        assertEquals("<b>x</b>", values.get("note#1"));
        assertTrue(values.get("Ann"), values.get("Ann").contains("<td>&lt;b&gt;x&lt;/b&gt;</td>"));
    }
}
