package WelveVex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

/**
 * The tar archive (long names, gzip, extraction to memory, deletion, a damaged header), OpenPGP
 * packets read from a stream with partial body lengths, and the GISB and AS2 senders posting to a
 * small HTTP server on this machine and checking the receipt it answers with; and the messaging
 * client against a local stand-in MQTT broker: CONNECT and CONNACK, SUBSCRIBE and SUBACK, a QoS 0
 * PUBLISH that the broker sends back, DISCONNECT; Retain and Duplicate that last one publish only.
 * And the MLLP connection reading the frames of a chunk.
 */
public class EdiSendersTest {
	private ServerSocket listener;
	private volatile String request = "";

	@After
	public void stop() throws Exception {
		if (listener != null) listener.close();
	}

	private static TarEntry entry(String name, String text) {
		TarEntry r = new TarEntry(name);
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
			assertEquals(prefixed, ((TarEntry) entries.get(1)).getName());
			assertEquals(gnu, ((TarEntry) entries.get(2)).getName());
			assertEquals(12, ((TarEntry) entries.get(1)).getSize());
			in.readEntry("WriteToFile=false");
			in.finish();
			assertEquals("long link", new String(((TarEntry) entries.get(2)).getBytes(), StandardCharsets.UTF_8));

			in.parseAttributes("a.txt");
			assertEquals(2, in.getEntries().size());
			assertEquals(prefixed, ((TarEntry) in.getEntries().get(0)).getName());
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
		PgpPacketCodec.readMessage(source, packets);
		LiteralDataPacket literal = (LiteralDataPacket) packets.get(0);
		byte[] read = new byte[32];
		int n = literal.readBytes(read, read.length);
		assertEquals("hello world", new String(read, 0, n, StandardCharsets.US_ASCII));
		assertEquals('b', literal.readChunkHeader());

		PgpPacketCodec.readMessage(source, packets);
		assertEquals(10, ((PgpPacket) packets.get(1)).getTag());
		assertArrayEquals("PGP".getBytes(StandardCharsets.US_ASCII), ((PgpPacket) packets.get(1)).getBody());
		PgpPacketCodec.readMessage(source, packets);
		assertEquals(2, packets.size());
	}

	@Test
	public void pgpCipherTakesTheKeyAsKeyAndTheIvAsIv() throws Exception {
		byte[] key = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
		byte[] iv = "fedcba9876543210".getBytes(StandardCharsets.US_ASCII);
		byte[] plain = "a secret key MPI".getBytes(StandardCharsets.US_ASCII);
		CipherAlgorithm cipher = PgpUtil.createCipher(7);
		PgpUtil.setCipherParameter(cipher, 4);
		PgpUtil.setCipherOption(cipher, 1);
		PgpUtil.setCipherKey(cipher, key, key.length);
		PgpUtil.setCipherIv(cipher, iv, iv.length);
		javax.crypto.Cipher jce = javax.crypto.Cipher.getInstance("AES/CFB/NoPadding");
		jce.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(key, "AES"), new javax.crypto.spec.IvParameterSpec(iv));
		assertArrayEquals(jce.doFinal(plain), cipher.createEncryptor().decodeBlock(plain, 0, plain.length));
	}

	/** Answers each request with the given response and keeps the request's text. */
	private String serve(String response) throws Exception {
		ServerSocket server = new ServerSocket(0);
		listener = server;
		Thread t = new Thread(() -> {
			try {
				while (true) {
					try (Socket s = server.accept()) {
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
		GisbSenderFacade gisb = new GisbSenderFacade();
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

		GisbSenderFacade refused = new GisbSenderFacade();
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

	/** Reads one MQTT packet: the first byte, then the body after the remaining length. */
	private static byte[][] readPacket(DataInputStream in) throws IOException {
		int first = in.readUnsignedByte();
		int length = 0;
		int shift = 0;
		int b;
		do {
			b = in.readUnsignedByte();
			length |= (b & 0x7F) << shift;
			shift += 7;
		} while ((b & 0x80) != 0);
		byte[] body = new byte[length];
		in.readFully(body);
		return new byte[][] { { (byte) first }, body };
	}

	private static void write(OutputStream out, int first, byte[] body) throws IOException {
		out.write(first);
		out.write(body.length);
		out.write(body);
		out.flush();
	}

	@Test
	public void connectSubscribePublishAndDisconnect() throws Exception {
		final List<String> received = Collections.synchronizedList(new ArrayList<String>());
		final ServerSocket server = new ServerSocket(0);
		Thread broker = new Thread(() -> {
			try (Socket s = server.accept()) {
				DataInputStream in = new DataInputStream(s.getInputStream());
				OutputStream out = s.getOutputStream();
				byte[][] p = readPacket(in);
				received.add("CONNECT " + (p[0][0] & 0xF0) + " " + new String(p[1], StandardCharsets.ISO_8859_1).contains("h26client"));
				write(out, 0x20, new byte[] { 0, 0 });
				p = readPacket(in);
				received.add("SUBSCRIBE " + (p[0][0] & 0xFF));
				write(out, 0x90, new byte[] { p[1][0], p[1][1], 0 });
				p = readPacket(in);
				received.add("PUBLISH " + (p[0][0] & 0xF0));
				write(out, p[0][0] & 0xFF, p[1]);
				p = readPacket(in);
				received.add("DISCONNECT " + (p[0][0] & 0xF0));
			} catch (IOException ex) {
				received.add("broker: " + ex);
			}
		});
		broker.start();

		final List<String> events = Collections.synchronizedList(new ArrayList<String>());
		ClientListener listener = (ClientListener) Proxy.newProxyInstance(ClientListener.class.getClassLoader(),
				new Class<?>[] { ClientListener.class }, (proxy, method, args) -> {
					StringBuilder sb = new StringBuilder(method.getName());
					for (int i = 0; args != null && i < args.length; i++) {
						sb.append(' ').append(args[i] instanceof byte[] ? new String((byte[]) args[i], StandardCharsets.UTF_8)
								: String.valueOf(args[i]));
					}
					events.add(sb.toString());
					return null;
				});

		MessagingClient client = new MessagingClient(listener);
		try {
			client.setHost("127.0.0.1");
			client.setPort(server.getLocalPort());
			client.setClientId("h26client");
			assertEquals("V3", client.getProtocolVersion());
			client.connect();
			assertTrue(client.isConnected());
			assertTrue(client.isAuthenticated());
			assertTrue(events.contains("onMessage 0 OK"));

			client.sendCommand("edi/in", 0);
			client.sendMessage("edi/in", 0, "hello broker");
			long end = System.currentTimeMillis() + 5000;
			while (System.currentTimeMillis() < end && !(hasEvent(events, "onPacket ") && hasEvent(events, "onRange "))) {
				client.flush();
			}
			assertTrue(events.toString(), hasEvent(events, "onRange edi/in 0"));
			assertTrue(events.toString(), hasEvent(events, "onPacketChunk -1 edi/in 0 hello broker"));
			String in = firstEvent(events, "onPacket ");
			assertTrue(events.toString(), in != null && in.contains("edi/in") && in.contains("hello broker"));
			assertEquals(0, client.getRetryCount());
			assertEquals(0, client.getIncomingMessageCount());

			client.disconnect();
			assertFalse(client.isConnected());
		} finally {
			client.close();
			broker.join(5000);
			server.close();
		}
		assertEquals(Arrays.asList("CONNECT 16 true", "SUBSCRIBE 130", "PUBLISH 48", "DISCONNECT 224"), received);
	}

	@Test
	public void retainAndDuplicateAreClearedEvenWhenThePublishFails() throws Exception {
		MessagingClient client = new MessagingClient();
		try {
			client.getSetting("Retain=true");
			client.getSetting("Duplicate=true");
			try {
				client.sendMessage("edi/in", 0, "not connected");
				fail("published while not connected");
			} catch (ApiException expected) {
			}
			assertEquals("false", client.getSetting("Retain"));
			assertEquals("false", client.getSetting("Duplicate"));
		} finally {
			client.close();
		}
	}

	@Test
	public void mllpFramesThatArriveInOneChunkAreAllReadWithoutAnError() throws Exception {
		final List<String> events = new ArrayList<String>();
		MllpTransferListener listener = (MllpTransferListener) Proxy.newProxyInstance(MllpTransferListener.class.getClassLoader(),
				new Class<?>[] { MllpTransferListener.class }, (proxy, method, args) -> {
					if (method.getName().equals("onBlockData")) events.add(new String((byte[]) args[1], StandardCharsets.US_ASCII));
					else if (!method.getName().equals("onLog")) events.add(method.getName());
					return null;
				});
		MllpConnection connection = new MllpConnection(listener, null);
		connection.setVersion(1);
		connection.onDataIn(new byte[] { 0x0B, 'M', 'S', 'H', 0x1C, 0x0D, 0x0B, 'P', 'I', 'D', 0x1C, 0x0D }, false);
		assertEquals(Arrays.asList("onBlockStart", "MSH", "onBlockComplete", "onBlockStart", "PID", "onBlockComplete"), events);
	}

	private static boolean hasEvent(List<String> events, String prefix) {
		return firstEvent(events, prefix) != null;
	}

	private static String firstEvent(List<String> events, String prefix) {
		synchronized (events) {
			for (String e : events) {
				if (e.startsWith(prefix)) {
					return e;
				}
			}
		}
		return null;
	}

	private static AmqpValue amqpRoundTrip(AmqpValue value) {
		AmqpValue read = new AmqpValue();
		read.decode(new PacketBuffer(value.encodeValue()));
		return read;
	}

	@Test
	public void amqpLinksAttachWithTheRoleTheirMethodNames() throws Exception {
		listener = new ServerSocket(0);
		Thread peer = new Thread(() -> {
			// the peer echoes the client's frames but flows, an attach with the role turned round
			try (Socket s = listener.accept()) {
				DataInputStream in = new DataInputStream(s.getInputStream());
				OutputStream out = s.getOutputStream();
				byte[] header = new byte[8];
				in.readFully(header);
				out.write(header);
				while (true) {
					int size = in.readInt();
					byte[] bytes = new byte[size];
					bytes[0] = (byte) (size >> 24); bytes[1] = (byte) (size >> 16); bytes[2] = (byte) (size >> 8); bytes[3] = (byte) size;
					in.readFully(bytes, 4, size - 4);
					Frame frame = new Frame(bytes);
					if (frame.getExtensionValue() == 18) {
						AttachFrame attach = (AttachFrame) frame.getExtension();
						request += attach.isReceiver() ? "receiver from " + attach.getSourceAddress() + " " : "sender to " + attach.getTargetAddress() + " ";
						attach.setReceiver(!attach.isReceiver());
					}
					if (frame.getExtensionValue() == 19) request += "credit " + ((FlowFrame) frame.getExtension()).getLinkCredit() + " ";
					if (frame.getExtensionValue() != 19) out.write(frame.toBytes());
				}
			} catch (IOException ex) {
			}
		});
		peer.setDaemon(true);
		peer.start();
		AmqpConnection amqp = new AmqpConnection(null, null);
		amqp.setAuthMode(0);
		amqp.connect("127.0.0.1", listener.getLocalPort());
		amqp.beginSession("s");
		amqp.attachSender("s", "out", "q1");
		amqp.attachReceiver("s", "in", "q2");
		amqp.disconnect();
		assertEquals("sender to q1 receiver from q2 credit 1024 ", request);
	}

	@Test
	public void amqpSmallNegativeNumbersKeepTheirSign() {
		assertEquals(-5, amqpRoundTrip(AmqpValue.ofInt(-5)).asInt());
		assertEquals(-5L, amqpRoundTrip(AmqpValue.ofLong(-5)).asLong());
		AmqpValue b = new AmqpValue();
		b.parseJson("{\"type\":\"byte\",\"value\":-3}");
		assertEquals(-3, amqpRoundTrip(b).asByte());
		AmqpValue s = new AmqpValue();
		s.parseJson("{\"type\":\"short\",\"value\":-300}");
		assertEquals(-300, amqpRoundTrip(s).asShort());
	}

	@Test
	public void amqpArraysAndListsReadBackAsWritten() {
		AmqpValue uints = new AmqpValue();
		uints.parseJson("{\"type\":\"array\",\"value\":[{\"type\":\"uint\",\"value\":5},"
				+ "{\"type\":\"uint\",\"value\":70000},{\"type\":\"uint\",\"value\":0}]}");
		AmqpValue read = amqpRoundTrip(uints);
		assertEquals(3, read.getElementCount());
		assertEquals(5L, read.getElement(0).asUInt());
		assertEquals(70000L, read.getElement(1).asUInt());
		assertEquals(0L, read.getElement(2).asUInt());
		AmqpValue ints = new AmqpValue();
		ints.parseJson("{\"type\":\"array\",\"value\":[{\"type\":\"int\",\"value\":-5},{\"type\":\"int\",\"value\":70000}]}");
		read = amqpRoundTrip(ints);
		assertEquals(-5, read.getElement(0).asInt());
		assertEquals(70000, read.getElement(1).asInt());
		AmqpValue empty = new AmqpValue();
		empty.parseJson("{\"type\":\"list\",\"value\":[]}");
		assertEquals(0, amqpRoundTrip(empty).getElementCount());
		StringBuilder json = new StringBuilder("{\"type\":\"list\",\"value\":[");
		for (int i = 0; i < 100; i++) {
			json.append(i > 0 ? "," : "").append("{\"type\":\"ushort\",\"value\":").append(i).append("}");
		}
		AmqpValue list = new AmqpValue();
		list.parseJson(json.append("]}").toString());
		read = amqpRoundTrip(list);
		assertEquals(100, read.getElementCount());
		assertEquals(99, read.getElement(99).asUShort());
	}
}
