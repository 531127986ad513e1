package WelveVex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

/**
 * The tar archive (long names, gzip, extraction to memory, deletion, a damaged header), OpenPGP
 * packets read from a stream with partial body lengths, and the GISB and AS2 senders posting to a
 * small HTTP server on this machine and checking the receipt it answers with.
 */
public class EdiSendersTest {
	private ServerSocket listener;
	private volatile String request = "";

	@After
	public void stop() throws Exception {
		if (listener != null) listener.close();
	}

	private static TextResource entry(String name, String text) {
		TextResource r = new TextResource(name);
		r.setBytes(text.getBytes(StandardCharsets.UTF_8));
		return r;
	}

	@Test
	public void tarWritesReadsExtractsAndDeletes() throws Exception {
		String prefixed = "dir1234567/" + "p".repeat(60) + "/" + "n".repeat(80) + ".txt";
		String gnu = "x".repeat(130);
		for (boolean gzip : new boolean[] { false, true }) {
			TarArchive out = new TarArchive(null, null);
			out.setGzipCompressed(gzip);
			out.getEntries().add(entry("a.txt", "hello"));
			out.getEntries().add(entry(prefixed, "ustar prefix"));
			out.getEntries().add(entry(gnu, "long link"));
			TextBuffer buffer = new TextBuffer();
			out.setOutputBuffer(buffer);
			out.writeArchive();
			byte[] archive = buffer.getBytes();
			assertEquals(gzip, archive[0] == 0x1F && archive[1] == (byte) 0x8B);

			TarArchive in = new TarArchive(null, null);
			in.writeArchiveFromBytes(archive);
			in.initialize();
			Vector entries = in.getEntries();
			assertEquals(3, entries.size());
			assertEquals(prefixed, ((TextResource) entries.get(1)).getName());
			assertEquals(gnu, ((TextResource) entries.get(2)).getName());
			assertEquals(12, ((TextResource) entries.get(1)).getSize());
			in.readEntry("WriteToFile=false");
			in.finish();
			assertEquals("long link", new String(((TextResource) entries.get(2)).getBytes(), StandardCharsets.UTF_8));

			in.parseAttributes("a.txt");
			assertEquals(2, in.getEntries().size());
			assertEquals(prefixed, ((TextResource) in.getEntries().get(0)).getName());
		}
		TarArchive bad = new TarArchive(null, null);
		byte[] junk = new byte[1024];
		junk[0] = 'z';
		bad.writeArchiveFromBytes(junk);
		try {
			bad.initialize();
			fail("a block with a wrong checksum is not a tar header");
		} catch (SqlException e) {
			assertEquals(157, e.getErrorCode());
		}
	}

	@Test
	public void packetsAreReadFromAStream() {
		// A literal data packet in new format whose body comes in a partial chunk of 16 bytes and a
		// last chunk of 1, then an old-format marker packet with a one-byte length.
		byte[] body = new byte[17];
		body[0] = 'b';
		body[1] = 0;
		byte[] text = "hello world".getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(text, 0, body, 6, text.length);
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		data.write(0xC0 | 11);
		data.write(0xE4);
		data.write(body, 0, 16);
		data.write(1);
		data.write(body, 16, 1);
		data.write(0x80 | (10 << 2));
		data.write(3);
		data.write('P');
		data.write('G');
		data.write('P');
		ArmorEncoder source = new ArmorEncoder();
		source.setData(data.toByteArray(), data.size());

		Vector packets = new Vector();
		ValueCodec.readMessage(source, packets);
		LiteralDataPacket literal = (LiteralDataPacket) packets.get(0);
		byte[] read = new byte[32];
		int n = literal.readBytes(read, read.length);
		assertEquals("hello world", new String(read, 0, n, StandardCharsets.US_ASCII));
		assertEquals('b', literal.readChunkHeader());

		ValueCodec.readMessage(source, packets);
		assertEquals(10, ((PgpPacket) packets.get(1)).getTag());
		assertArrayEquals("PGP".getBytes(StandardCharsets.US_ASCII), ((PgpPacket) packets.get(1)).getBody());
		ValueCodec.readMessage(source, packets);
		assertEquals(2, packets.size());
	}

	/** Answers each request with the given response and keeps the request's text. */
	private String serve(String response) throws Exception {
		listener = new ServerSocket(0);
		Thread t = new Thread(() -> {
			try {
				while (true) {
					try (Socket s = listener.accept()) {
						InputStream in = s.getInputStream();
						ByteArrayOutputStream got = new ByteArrayOutputStream();
						int length = -1;
						while (length < 0 || got.size() < length) {
							int b = in.read();
							if (b < 0) break;
							got.write(b);
							String sofar = got.toString("ISO-8859-1");
							int end = sofar.indexOf("\r\n\r\n");
							if (length < 0 && end >= 0) {
								java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)content-length: *(\\d+)").matcher(sofar);
								length = end + 4 + (m.find() ? Integer.parseInt(m.group(1)) : 0);
							}
						}
						request = got.toString("ISO-8859-1");
						OutputStream out = s.getOutputStream();
						out.write(response.getBytes(StandardCharsets.ISO_8859_1));
						out.flush();
					}
				}
			} catch (Exception e) {
				// the listener was closed
			}
		});
		t.setDaemon(true);
		t.start();
		return "http://127.0.0.1:" + listener.getLocalPort() + "/edi";
	}

	private static String http(String type, String body) {
		return "HTTP/1.1 200 OK\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length() + "\r\n\r\n" + body;
	}

	@Test
	public void gisbPostsTheFormAndReadsTheReceiptStatus() throws Exception {
		GisbSender2 gisb = new GisbSender2();
		gisb.setSender("123456789");
		gisb.setReceiver("987654321");
		gisb.setSigningBytes("ISA*00*edi~".getBytes(StandardCharsets.US_ASCII));
		gisb.setHostTimeout(serve(http("text/plain", "request-status=ok*trans-id=42*")));
		gisb.connectHost();
		assertEquals("42", gisb.getHostUser());
		assertTrue(request.startsWith("POST /edi HTTP/1.1"));
		assertTrue(request.contains("multipart/form-data"));
		assertTrue(request.contains("name=\"from\"\r\n\r\n123456789"));
		assertTrue(request.contains("ISA*00*edi~"));
		listener.close();

		GisbSender2 refused = new GisbSender2();
		refused.setSender("1");
		refused.setReceiver("2");
		refused.setSigningBytes("x".getBytes(StandardCharsets.US_ASCII));
		refused.setHostTimeout(serve(http("text/plain", "request-status=bad-data*trans-id=7*")));
		try {
			refused.connectHost();
			fail("a status other than ok fails the post");
		} catch (WrappedDriverException e) {
			assertTrue(e.getMessage().contains("bad-data"));
		}
	}

	private static String mdn(String disposition) {
		String report = "--b1\r\nContent-Type: text/plain\r\n\r\nreceived\r\n--b1\r\n"
				+ "Content-Type: message/disposition-notification\r\n\r\n"
				+ "Final-Recipient: rfc822; RECEIVER\r\nDisposition: automatic-action/MDN-sent-automatically; " + disposition
				+ "\r\n\r\n--b1--\r\n";
		return http("multipart/report; report-type=disposition-notification; boundary=\"b1\"", report);
	}

	@Test
	public void as2PostsWithItsHeadersAndChecksTheReceipt() throws Exception {
		AS2Sender as2 = new AS2Sender();
		as2.setSignatureAlgorithm("SENDER ORG");
		as2.setEncryptionAlgorithm("RECEIVER");
		as2.setMessageBody("UNB+UNOA:1~".getBytes(StandardCharsets.US_ASCII), "application/edifact");
		as2.setReceiptTo("mdn@example.com");
		as2.setUrl(serve(mdn("processed")));
		as2.clearSenderCertList();
		assertTrue(request.contains("AS2-From: \"SENDER ORG\"\r\n"));
		assertTrue(request.contains("AS2-To: RECEIVER\r\n"));
		assertTrue(request.contains("Disposition-Notification-To: mdn@example.com\r\n"));
		assertTrue(request.contains("Content-Type: application/edifact"));
		assertTrue(request.endsWith("UNB+UNOA:1~"));
		listener.close();

		as2.setMessageId("");
		as2.setUrl(serve(mdn("processed/error: authentication-failed")));
		try {
			as2.clearSenderCertList();
			fail("an error disposition fails the post");
		} catch (ConnectionClosedException e) {
			assertTrue(e.getMessage().contains("authentication-failed"));
		}
	}
}
