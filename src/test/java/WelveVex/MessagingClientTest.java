package WelveVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * The messaging client against a local stand-in MQTT broker: CONNECT and CONNACK, SUBSCRIBE and
 * SUBACK, a QoS 0 PUBLISH that the broker sends back, DISCONNECT.
 */
public class MessagingClientTest {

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
}
