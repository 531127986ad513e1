package WelveVex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * The HTML mailer's message as it reaches an SMTP server, the codec helpers, the reading of
 * an XML Encryption key element, and the RNIF message the secure client posts.
 */
public class MailMessagesTest {

    // a one-message SMTP server on localhost; returns what the client sent after DATA
    private static String[] serve(ServerSocket server, StringBuilder commands) throws Exception {
        String[] data = { "" };
        try (Socket s = server.accept()) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            OutputStream out = s.getOutputStream();
            out.write("220 test ready\r\n".getBytes(StandardCharsets.ISO_8859_1));
            for (String line; (line = in.readLine()) != null; ) {
                commands.append(line).append('\n');
                String reply;
                if (line.startsWith("EHLO")) {
                    reply = "250-test\r\n250 SIZE 1000\r\n";
                } else if (line.equals("DATA")) {
                    out.write("354 go\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    StringBuilder sb = new StringBuilder();
                    for (String l; !(l = in.readLine()).equals("."); )
                        sb.append(l).append("\r\n");
                    data[0] = sb.toString();
                    reply = "250 queued\r\n";
                } else if (line.equals("QUIT")) {
                    out.write("221 bye\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    break;
                } else {
                    reply = "250 ok\r\n";
                }
                out.write(reply.getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return data;
    }

    private static String send(HtmlMailer mail, StringBuilder commands) throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            mail.setRemoteHost("127.0.0.1");
            mail.setRemotePort(server.getLocalPort());
            String[][] result = new String[1][];
            Exception[] failure = new Exception[1];
            Thread t = new Thread(() -> {
                try {
                    result[0] = serve(server, commands);
                } catch (Exception e) {
                    failure[0] = e;
                }
            });
            t.start();
            mail.send();
            t.join(10000);
            if (failure[0] != null)
                throw failure[0];
            return result[0][0];
        }
    }

    @Test
    public void htmlSourceIsSentAsAlternativeTextAndHtml() throws Exception {
        HtmlMailer mail = new HtmlMailer(null, new Object());
        mail.setUseTempFile(false);
        mail.setFrom("Ann <ann@example.com>");
        mail.setSendTo("bob@example.com, \"Cy, Jr\" <cy@example.com>");
        mail.setBcc("dee@example.com");
        mail.setSubject("Report");
        mail.setSendToParser(true);
        mail.setSourceText("<html><body><p>Hello <b>World</b></p>\n.dot line</body></html>");
        StringBuilder commands = new StringBuilder();
        String data = send(mail, commands);

        String c = commands.toString();
        // the envelope has every address, Bcc too, and the quoted comma does not split an address
        assertTrue(c, c.contains("MAIL FROM:<ann@example.com>"));
        assertTrue(c, c.contains("RCPT TO:<bob@example.com>") && c.contains("RCPT TO:<cy@example.com>") && c.contains("RCPT TO:<dee@example.com>"));
        assertTrue(c, c.endsWith("QUIT\n"));
        // the headers carry no Bcc; the body is a multipart/alternative with a text and an html part
        assertTrue(data, data.contains("Subject: Report\r\n") && !data.contains("Bcc"));
        assertTrue(data, data.contains("multipart/alternative"));
        assertTrue(data, data.contains("text/plain") && data.contains("text/html"));
        assertTrue(data, data.contains("Hello World"));
    }

    @Test
    public void imageGivenAsDataUriKeepsItsContentType() throws Exception {
        HtmlMailer mail = new HtmlMailer(null, new Object());
        mail.setUseTempFile(false);
        mail.setFrom("ann@example.com");
        mail.setSendTo("bob@example.com");
        mail.setSendToParser(true);
        mail.config("ConvertImgData2CID=true");
        mail.setSourceText("<html><body><img src=\"data:image/png;base64,iVBORw0KGgo=\"></body></html>");
        String data = send(mail, new StringBuilder());
        assertTrue(data, data.contains("Content-Type: image/png"));
    }

    @Test
    public void plainTextIsSentAsItStandsWithLeadingDotsDoubled() throws Exception {
        HtmlMailer mail = new HtmlMailer(null, new Object());
        mail.setFrom("ann@example.com");
        mail.setSendTo("bob@example.com");
        mail.setPlainText("first\r\n.second\r\n");
        String data = send(mail, new StringBuilder());
        int body = data.indexOf("\r\n\r\n");
        assertTrue(data, body > 0 && !data.contains("multipart"));
        // the server reads the line back with the doubled dot
        assertEquals("first\r\n..second\r\n", data.substring(body + 4));
    }

    @Test
    public void messageWithoutRecipientsIsRefused() throws Exception {
        HtmlMailer mail = new HtmlMailer(null, new Object());
        mail.setFrom("ann@example.com");
        mail.setPlainText("x");
        try {
            send(mail, new StringBuilder());
            fail("no recipient");
        } catch (ApiException e) {
            assertEquals(119, e.getErrorCode());
        }
    }

    @Test
    public void codecsEncodeDecodeAndRejectUuencoding() throws Exception {
        byte[] data = "any data?".getBytes(StandardCharsets.US_ASCII);
        byte[] base64 = Codecs.encode(data, Codecs.ENCODING_BASE64);
        assertEquals("YW55IGRhdGE/", new String(base64, StandardCharsets.US_ASCII).trim());
        assertArrayEquals(data, Codecs.decode(base64, Codecs.ENCODING_BASE64));
        assertNull(Codecs.encode(null, Codecs.ENCODING_BASE64));
        try {
            // uuencoding needs a file name for its header line; the codec runs, then the result is refused
            Codecs.encode(data, Codecs.ENCODING_UUENCODE, null, null, null, "a.txt");
            fail("uuencoding");
        } catch (DatabaseException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("UUencoding is not supported"));
        }
    }

    private static byte[] code(Base64Engine engine, int format, boolean encode, byte[] data) throws Exception {
        engine.clearStreams();
        engine.setOperation(format);
        if (encode) {
            engine.setOutputData(data);
            engine.encode();
            return engine.getInputData();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        engine.setOutputStream(out);
        engine.setInputData(data);
        engine.decode();
        return out.toByteArray();
    }

    @Test
    public void codecEnginesWriteHighBytesAndReadYencTrailersAndHexReferences() throws Exception {
        byte[] data = new byte[256];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        Base64Engine engine = new Base64Engine(null, new Object());
        engine.setFileName("a.bin");
        String uu = new String(code(engine, 0, true, new byte[] { (byte) 0x80, (byte) 0xFF, 'A' }), StandardCharsets.ISO_8859_1);
        assertTrue(uu, uu.contains("\r\n#@/]!\r\n"));
        // a yEnc file whose trailer line ends with a line break
        String yenc = new String(code(engine, 5, true, data), StandardCharsets.ISO_8859_1) + "\r\n";
        assertArrayEquals(data, code(engine, 5, false, yenc.getBytes(StandardCharsets.ISO_8859_1)));
        byte[] text = code(engine, 9, false, "&#x41;&lt;&#66;".getBytes(StandardCharsets.US_ASCII));
        assertEquals("A<B", new String(text, StandardCharsets.UTF_8));

        // the text codec's own multi-part yEnc output decodes again
        TextCodec2 parts = new TextCodec2(null, new Object());
        parts.initImplementation(5);
        parts.setSplitSize(100);
        parts.setOutputData(data, 0, data.length);
        parts.encode();
        TextCodec2 whole = new TextCodec2(null, new Object());
        whole.initImplementation(5);
        whole.setInputData(parts.getInputData(), 0, parts.getInputData().length);
        whole.decode();
        assertArrayEquals(data, whole.getOutputData());
    }

    @Test
    public void textCodecHmacIsKeyedByTheHmacKey() throws Exception {
        byte[] data = "The quick brown fox jumps over the lazy dog".getBytes(StandardCharsets.US_ASCII);
        String[][] cases = { { "SHA1", "HmacSHA1" }, { "MD5", "HmacMD5" }, { "SHA-256-128", "HmacSHA256" } };
        for (String[] c : cases) {
            TextCodec2 codec = new TextCodec2(null, new Object());
            codec.initImplementation(10);
            codec.setHMACKey("key");
            codec.setHMACAlgorithm(c[0]);
            codec.setOutputData(data, 0, data.length);
            codec.encode();
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance(c[1]);
            mac.init(new javax.crypto.spec.SecretKeySpec("key".getBytes(StandardCharsets.US_ASCII), c[1]));
            byte[] expected = mac.doFinal(data);
            assertArrayEquals(c[0], java.util.Arrays.copyOf(expected, c[0].endsWith("128") ? 16 : expected.length), codec.getInputData());
        }
        TextCodec2 codec = new TextCodec2(null, new Object());
        codec.initImplementation(10);
        codec.setHMACKey("key");
        codec.setHMACAlgorithm("SHA-1");
        codec.setOutputData(data, 0, data.length);
        try {
            codec.encode();
            fail("an unknown HMAC name gave a result");
        } catch (ErrorCodeException expected) {
        }
    }

    @Test
    public void textCodecEncodeGivesTheMd5Hash() throws Exception {
        TextCodec2 codec = new TextCodec2(null, new Object());
        codec.initImplementation(6);
        codec.setOutputText("hello".getBytes(StandardCharsets.US_ASCII));
        codec.encode();
        assertEquals("5d41402abc4b2a76b9719d911017c592", new String(codec.getInputData(), StandardCharsets.US_ASCII));
    }

    @Test
    public void aSizeLimitOnAFileNameWithoutIndexKeepsAllTheOutput() throws Exception {
        File file = File.createTempFile("codec", ".txt");
        file.deleteOnExit();
        TextCodec2 codec = new TextCodec2(null, new Object());
        codec.initImplementation(1);
        codec.setOverwrite(true);
        codec.setMaxFileSize(4);
        codec.setInputFileName(file.getPath());
        byte[] data = "hello world".getBytes(StandardCharsets.US_ASCII);
        codec.setOutputData(data, 0, data.length);
        codec.encode();
        assertEquals("aGVsbG8gd29ybGQ=", new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII).trim());
    }

    @Test
    public void base64StreamPadsOnlyAtTheEndOfItsSource() throws Exception {
        byte[] data = new byte[100];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 7);
        }
        // a source that hands out two bytes a read, as a pipe may
        InputStream trickle = new ByteArrayInputStream(data) {
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                return super.read(b, off, Math.min(len, 2));
            }
        };
        InputStream base64 = new Base64InputStream(trickle);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int c; (c = base64.read()) != -1; ) {
            out.write(c);
        }
        assertEquals(Base64.getMimeEncoder().encodeToString(data), out.toString("US-ASCII"));
    }

    @Test
    public void encryptedKeyElementIsRead() {
        EncryptionInfo info = new EncryptionInfo();
        info.matchElement("<xenc:EncryptedKey xmlns:xenc=\"http://www.w3.org/2001/04/xmlenc#\" Id=\"EK-1\">"
            + "<xenc:EncryptionMethod Algorithm=\"http://www.w3.org/2001/04/xmlenc#rsa-oaep-mgf1p\">"
            + "<ds:DigestMethod xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\" Algorithm=\"http://www.w3.org/2000/09/xmldsig#sha1\"/>"
            + "</xenc:EncryptionMethod>"
            + "<ds:KeyInfo xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\"><ds:KeyName>partner</ds:KeyName></ds:KeyInfo>"
            + "<xenc:CipherData><xenc:CipherValue>QUJD</xenc:CipherValue></xenc:CipherData>"
            + "<xenc:ReferenceList><xenc:DataReference URI=\"#ED-1\"/><xenc:DataReference URI=\"#ED-2\"/></xenc:ReferenceList>"
            + "</xenc:EncryptedKey>", true);
        assertEquals("EK-1", info.id.toString());
        assertEquals("http://www.w3.org/2001/04/xmlenc#rsa-oaep-mgf1p", info.encryptionAlgorithm.toString());
        assertEquals("http://www.w3.org/2000/09/xmldsig#sha1", info.digestMethod.toString());
        assertEquals("QUJD", info.cipherValue.toString());
        assertEquals("partner", info.encryptionProperties.firstValue.toString());
        // the references lose their leading '#'
        assertEquals(2, info.referenceKeys.size());
        assertEquals("ED-1", info.referenceKeys.get(0));
    }

    // posts the client's message to a localhost server; returns the request's headers and body
    private static String post(SecureMailClient client) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        StringBuilder seen = new StringBuilder();
        server.createContext("/", ex -> {
            ex.getRequestHeaders().forEach((k, v) -> seen.append(k.toLowerCase()).append(": ").append(v.get(0)).append('\n'));
            seen.append(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
            ex.sendResponseHeaders(202, -1);
            ex.close();
        });
        server.start();
        try {
            client.setTraceFile("http://127.0.0.1:" + server.getAddress().getPort() + "/rnif");
            client.execute();
        } finally {
            server.stop(0);
        }
        return seen.toString();
    }

    @Test
    public void secureClientPostsRnif2MessageWithItsHeaders() throws Exception {
        SecureMailClient client = new SecureMailClient();
        client.setSslPayloadCertEncryptionName("async");
        client.setRuntimeModeName("PRODUCTION");
        client.setSslPayloadCertHost("<Pip3A4PurchaseOrderRequest/>");
        client.submit("x-Partner", "acme");
        client.addEntry("sid", "42");
        String request = post(client);
        assertTrue(request, request.contains("x-rn-version: RosettaNet/V02.00\n") && request.contains("x-rn-response-type: async\n"));
        assertTrue(request, request.contains("x-partner: acme\n") && request.contains("cookie: sid=42\n"));
        assertTrue(request, request.contains("content-type: multipart/related"));
        assertTrue(request, request.contains("<GlobalUsageCode>Production</GlobalUsageCode>"));
        assertTrue(request, request.contains("RN-Service-Content") && request.contains("<Pip3A4PurchaseOrderRequest/>"));
        try {
            client.setSslPayloadCertEncryptionName("later");
            fail("unknown response type name");
        } catch (ComponentRuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("'later' is invalid"));
        }
    }

    @Test
    public void secureClientPostsRnif11AsAgentObjectWithoutVersionHeaders() throws Exception {
        SecureMailClient client = new SecureMailClient();
        client.setSslPayloadCertModeName("1");
        String request = post(client);
        assertTrue(request, request.contains("content-type: application/x-rosettanet-agent; version=1.0\n"));
        assertTrue(request, !request.contains("x-rn-version") && request.contains("<!DOCTYPE Preamble SYSTEM"));
        try {
            client.setSslPayloadCertMode(2);
            fail("RNIF version out of range");
        } catch (ApiException e) {
            assertEquals(3004, e.getErrorCode());
        }
    }

    @Test
    public void aPopClientDecodesAnEncodedHeaderWord() throws Exception {
        assertEquals("\u00e9t\u00e9", new Pop3Client(null, null).decodeHeader("=?UTF-8?B?w6l0w6k=?="));
    }

    @Test
    public void aHeaderWithABareColonKeepsAColonAndSpaceInItsValue() {
        assertEquals("multipart/report; note=\"a: b\"", MimeHeaders.headerValue("Content-Type:multipart/report; note=\"a: b\""));
    }
}
