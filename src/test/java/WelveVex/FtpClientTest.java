package WelveVex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The FTP client against a small FTP server on this machine: login, passive and active data
 * connections, download, upload, listing and a refused command.
 */
public class FtpClientTest {
	private ServerSocket control;
	private Thread server;
	private final ByteArrayOutputStream stored = new ByteArrayOutputStream();
	private static final String FILE = "hello\r\nftp data\r\n";
	private static final String LISTING = "drwxr-xr-x 2 u g 4096 Jan 01 10:00 docs\r\n"
			+ "-rw-r--r-- 1 u g 1234 Feb 03 2020 a b.txt\r\n";

	@Before
	public void start() throws Exception {
		control = new ServerSocket(0);
		server = new Thread(this::serve);
		server.setDaemon(true);
		server.start();
	}

	@After
	public void stop() throws Exception {
		control.close();
	}

	private void serve() {
		try (Socket s = control.accept()) {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
			OutputStream out = s.getOutputStream();
			ServerSocket pasv = null;
			String port = null;
			say(out, "220-Welcome\r\n220 ready");
			String line;
			while ((line = in.readLine()) != null) {
				String cmd = line.split(" ")[0];
				String arg = line.length() > cmd.length() ? line.substring(cmd.length() + 1) : "";
				if (cmd.equals("USER")) {
					say(out, "331 password please");
				} else if (cmd.equals("PASS")) {
					say(out, arg.equals("secret") ? "230 logged in" : "530 bad password");
				} else if (cmd.equals("PASV")) {
					pasv = new ServerSocket(0);
					int p = pasv.getLocalPort();
					say(out, "227 Entering Passive Mode (127,0,0,1," + p / 256 + "," + p % 256 + ")");
				} else if (cmd.equals("PORT")) {
					port = arg;
					say(out, "200 ok");
				} else if (cmd.equals("RETR") || cmd.equals("LIST") || cmd.equals("STOR")) {
					if (arg.equals("missing")) {
						say(out, "550 no such file");
						continue;
					}
					say(out, "150 opening");
					Socket d = pasv != null ? pasv.accept() : active(port);
					if (cmd.equals("STOR")) {
						InputStream din = d.getInputStream();
						byte[] b = new byte[4096];
						for (int n; (n = din.read(b)) > 0;) {
							stored.write(b, 0, n);
						}
					} else {
						d.getOutputStream().write((cmd.equals("LIST") ? LISTING : FILE).getBytes(StandardCharsets.ISO_8859_1));
					}
					d.close();
					if (pasv != null) {
						pasv.close();
						pasv = null;
					}
					say(out, "226 done");
				} else if (cmd.equals("SIZE")) {
					say(out, "213 " + FILE.length());
				} else if (cmd.equals("QUIT")) {
					say(out, "221 bye");
					return;
				} else {
					say(out, "200 ok");
				}
			}
		} catch (Exception e) {
			// the test ends the server
		}
	}

	private static Socket active(String port) throws Exception {
		String[] h = port.split(",");
		return new Socket(h[0] + "." + h[1] + "." + h[2] + "." + h[3], Integer.parseInt(h[4]) * 256 + Integer.parseInt(h[5]));
	}

	private static void say(OutputStream out, String reply) throws Exception {
		out.write((reply + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
	}

	private FtpClient client(boolean passive) {
		FtpClient c = new FtpClient(null, null);
		c.setUrl("ftp://joe:secret@127.0.0.1:" + control.getLocalPort() + "/");
		c.setSslStartMode(3);
		c.setPassiveMode(passive);
		c.setTimeoutSeconds(10);
		c.setLocalHost("127.0.0.1");
		return c;
	}

	@Test
	public void passiveTransfersAndListing() {
		FtpClient c = client(true);
		c.openConnection();
		assertEquals("joe", c.getUserName());

		ByteArrayOutputStream got = new ByteArrayOutputStream();
		c.setOutputStream2(got);
		c.setRemoteFile("f.txt");
		c.download();
		assertEquals(FILE, new String(got.toByteArray(), StandardCharsets.ISO_8859_1));

		c.setInputStream2(new ByteArrayInputStream("uploaded bytes".getBytes(StandardCharsets.ISO_8859_1)));
		c.setRemoteFile("up.txt");
		c.upload();
		assertArrayEquals("uploaded bytes".getBytes(StandardCharsets.ISO_8859_1), stored.toByteArray());

		c.setRemoteFile("");
		c.listFiles();
		Vector entries = c.getListEntries();
		assertEquals(2, entries.size());
		RemoteFileEntry dir = (RemoteFileEntry) entries.get(0);
		RemoteFileEntry file = (RemoteFileEntry) entries.get(1);
		assertEquals("docs", dir.getName());
		assertTrue(dir.isDirectory());
		assertEquals("a b.txt", file.getName());
		assertEquals(1234L, file.getSize());

		c.setRemoteFile("missing");
		try {
			c.download();
			fail("a refused RETR fails");
		} catch (ApiException e) {
			assertEquals(141, e.getErrorCode());
			assertTrue(e.getMessage().contains("550"));
		}
		c.quit();
	}

	@Test
	public void activeDownload() {
		FtpClient c = client(false);
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		c.setOutputStream2(got);
		c.setRemoteFile("f.txt");
		c.download();
		assertEquals(FILE, new String(got.toByteArray(), StandardCharsets.ISO_8859_1));
	}

	@Test
	public void closingTheSessionOfAnIdleConnectedClientClosesTheControlConnection() {
		FtpClient c = client(true);
		c.openConnection();
		c.closeSession();
		assertFalse(c.isConnected());
	}
}
