package WelveVex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * An AS4 user message written by AS4Client (signed, its payload encrypted for the receiver) and
 * read back by As4ServerMessage: the payload, the parties and the receipt survive, and a message
 * changed on the way or read without the right keys fails with the ebMS error codes. The log of
 * a received message moves to its sender's name beside the duplicate-detection id files.
 */
public class As4MessageTest {
    private static File dir;
    private static String sender;
    private static String receiver;

    @BeforeClass
    public static void keys() throws Exception {
        dir = Files.createTempDirectory("as4test").toFile();
        sender = keyStore("sender");
        receiver = keyStore("receiver");
    }

    private static String keyStore(String name) throws Exception {
        File f = new File(dir, name + ".p12");
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
                "-keysize", "2048", "-alias", name, "-dname", "CN=" + name, "-validity", "2", "-storetype", "PKCS12",
                "-keystore", f.getPath(), "-storepass", "secret", "-keypass", "secret").redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        assertEquals(0, p.waitFor());
        return f.getPath();
    }

    private static CertificateHolder key(String store) {
        return new CertificateHolder(2, store, "secret", "*");
    }

    private static CertificateHolder certificate(String store) {
        return new CertificateHolder(key(store).getEncoded());
    }

    /** Sends one message with a payload to a file and returns the file. */
    private static File send(byte[] payload, boolean encrypt) {
        File out = new File(dir, "request" + System.nanoTime() + ".txt");
        AS4Client client = new AS4Client(null, null);
        client.setUrl("http://localhost/as4");
        client.getFromParty().addEntry("org:sender", "");
        client.getToParty().addEntry("org:receiver", "");
        client.setService("urn:test:service");
        client.setAction("urn:test:action");
        client.getPayloadParts().add(new EbmsPayload(payload, "application/octet-stream"));
        client.setSigningKey(key(sender));
        if (encrypt) {
            client.getAttachedCerts().add(certificate(receiver));
        }
        client.config("PostToFile=" + out.getPath());
        client.throwGzipError();
        return out;
    }

    private static As4ServerMessage receive(File request, boolean withKeys) {
        As4ServerMessage server = new As4ServerMessage(null, null);
        server.config("RequestFile=" + request.getPath());
        if (withKeys) {
            server.setDecryptionKey(key(receiver));
            server.setVerifyingKey(certificate(sender));
        }
        server.generateMessageId();
        return server;
    }

    @Test
    public void signedAndEncryptedPayloadRoundTrips() {
        byte[] payload = new byte[3000];
        for (int i = 0; i < payload.length; i++) {
            payload[i] = (byte) (i * 7);
        }
        File request = send(payload, true);
        As4ServerMessage server = receive(request, true);
        assertEquals(1, server.getPayloadParts().size());
        assertArrayEquals(payload, ((EbmsPayload) server.getPayloadParts().get(0)).getData());
        assertEquals("org:sender", server.getFromParty().getNameAt(0));
        assertEquals("urn:test:action", server.getAction());
        assertEquals(0, server.getErrors().size());
        // a signed message gets a non-repudiation receipt that names the original message
        assertTrue(server.getSentReceipt().getValue().indexOf("NonRepudiationInformation") > 0);
        assertEquals(server.getMessageId(), server.getSentReceipt().getKey());
    }

    @Test
    public void changedPayloadFailsVerification() throws Exception {
        File request = send("<order>12</order>".getBytes("UTF-8"), false);
        String text = new String(Files.readAllBytes(request.toPath()), "ISO-8859-1");
        Files.write(request.toPath(), text.replace("<order>12</order>", "<order>99</order>").getBytes("ISO-8859-1"));
        try {
            receive(request, true);
            fail("a changed payload must not verify");
        } catch (SqlException e) {
            assertEquals(1230, e.getErrorCode());
        }
    }

    @Test
    public void idFilesInTheLogDirectoryDoNotStopTheNextMessage() {
        File logs = new File(dir, "logs");
        logs.mkdir();
        for (int i = 0; i < 2; i++) {
            As4ServerMessage server = new As4ServerMessage(null, null);
            server.config("RequestFile=" + send(new byte[] { 1, 2, 3 }, false).getPath());
            server.setVerifyingKey(certificate(sender));
            // the log is named after the sending party, so it moves once the From element is read
            server.setLogDirectory(logs.getPath());
            server.setLogFileTemplate("%AS4From%");
            server.config("DetectDuplicates=true");
            server.generateMessageId();
            assertEquals(0, server.getErrors().size());
        }
        assertTrue(new File(logs, "org_sender.log").exists());
    }

    @Test
    public void encryptedPayloadNeedsTheDecryptionKey() {
        File request = send(new byte[] { 1, 2, 3 }, true);
        try {
            receive(request, false);
            fail("encrypted content without a decryption certificate");
        } catch (SqlException e) {
            assertEquals(1236, e.getErrorCode());
        }
    }
}
