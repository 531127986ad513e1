package WelveVex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

/**
 * The OFTP server (OftpServerFacade on OftpServer and its sessions) against a partner speaking OFTP 2 on
 * a socket, and the AS3 receiver (As3Facade on As3Connection) reading a request from the FTP
 * server (FtpServerFacade on FtpServer) and sending its receipt there.
 */
public class OftpAs3ServerTest {

	private static byte[] read(InputStream in) throws IOException {
		byte[] h = in.readNBytes(4);
		if (h.length < 4)
			throw new EOFException();
		int length = ((h[1] & 0xff) << 16) | ((h[2] & 0xff) << 8) | (h[3] & 0xff);
		return in.readNBytes(length - 4);
	}

	private static String readText(InputStream in) throws IOException {
		return new String(read(in), StandardCharsets.ISO_8859_1);
	}

	private static void send(OutputStream out, byte[] c) throws IOException {
		int l = c.length + 4;
		out.write(new byte[] { 0x10, (byte) (l >> 16), (byte) (l >> 8), (byte) l });
		out.write(c);
		out.flush();
	}

	private static void send(OutputStream out, String c) throws IOException {
		send(out, c.getBytes(StandardCharsets.ISO_8859_1));
	}

	private static String pad(String s, int n) {
		return String.format("%-" + n + "s", s);
	}

	private static String num(long v, int n) {
		return String.format("%0" + n + "d", v);
	}

	private static String startFile(String name, String destination) {
		return "H" + pad(name, 26) + "   20240101" + "1200000000" + pad("", 8) + pad(destination, 25) + pad("PARTNER", 25)
				+ "U00000" + num(1, 13) + num(1, 13) + num(0, 17) + "000000N000";
	}

	@Test
	public void oftpPartnerSendsAFileAndGetsItsEndToEndResponse() throws Exception {
		Path dir = Files.createTempDirectory("oftp");
		OftpServerFacade server = new OftpServerFacade();
		server.setUser("SERVER");
		server.setHost("SERVER");
		server.setMode(0);
		server.resolveStorePath("TempPath=" + dir);
		server.resolveStorePath("AllowRouting=false");
		server.setStoreOpen(true);
		try (Socket s = new Socket("127.0.0.1", server.getMode())) {
			s.setSoTimeout(10000);
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			assertEquals("IODETTE FTP READY \r", readText(in));
			send(out, "X5" + pad("PARTNER", 25) + pad("PW", 8) + "04096BNYN099N    " + pad("", 8) + "\r");
			String ssid = readText(in);
			assertTrue(ssid, ssid.startsWith("X5" + pad("SERVER", 25)));
			// the lower credit of the two: the server offers 64
			assertEquals("064", ssid.substring(44, 47));

			// a file for another destination is refused while routing is off
			send(out, startFile("OTHER", "ELSEWHERE"));
			String sfna = readText(in);
			assertTrue(sfna, sfna.startsWith("302"));

			byte[] data = "UNB+UNOA:3+PARTNER+SERVER'".getBytes(StandardCharsets.ISO_8859_1);
			send(out, startFile("ORDERS", "SERVER"));
			assertEquals("2" + num(0, 17), readText(in));
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			buffer.write('D');
			buffer.write(data.length);
			buffer.write(data);
			send(out, buffer.toByteArray());
			send(out, "T" + num(0, 17) + num(data.length, 17));
			assertEquals("4N", readText(in));
			// the partner gives the floor: the server acknowledges the file (EERP), then returns it
			send(out, "R");
			String eerp = readText(in);
			assertTrue(eerp, eerp.startsWith("E" + pad("ORDERS", 26)));
			assertEquals(pad("PARTNER", 25) + pad("SERVER", 25), eerp.substring(56, 106));
			send(out, "P");
			assertEquals("R", readText(in));
			send(out, "F00000\r");
		} finally {
			server.closeStore();
		}
		assertArrayEquals("UNB+UNOA:3+PARTNER+SERVER'".getBytes(StandardCharsets.ISO_8859_1), Files.readAllBytes(dir.resolve("ORDERS")));
	}

	@Test
	public void as3RequestIsReadFromTheFtpServerAndItsReceiptSentBack() throws Exception {
		Path root = Files.createTempDirectory("as3");
		String request = "AS3-Version: 1.0\r\nAS3-From: PartnerA\r\nAS3-To: PartnerB\r\nMessage-ID: <m1@a>\r\n"
				+ "Disposition-Notification-To: mdn@a\r\nContent-Type: application/edi-x12\r\n\r\nISA*00~IEA*1~";
		Files.write(root.resolve("in.as3"), request.getBytes(StandardCharsets.ISO_8859_1));
		Files.write(root.resolve("noreceipt.as3"), request.replace("Disposition-Notification-To: mdn@a\r\n", "").getBytes(StandardCharsets.ISO_8859_1));
		FtpServerFacade ftp = new FtpServerFacade();
		ftp.setStorePath(root.toString());
		ftp.addUser("as3", "secret", "", "", FileSystemView.ACCESS_READ | FileSystemView.ACCESS_WRITE);
		ftp.setFlags(0);
		ftp.setStoreOpen(true);
		As3Facade receiver = new As3Facade();
		try {
			receiver.setConnectionSecret("ftp://as3:wrong@127.0.0.1:" + ftp.getFlags() + "/");
			try {
				receiver.resetCharsetParameters();
				fail("a wrong password signs in");
			} catch (WrappedDriverException expected) {
				assertTrue(expected.getCause().getMessage(), expected.getCause().getMessage().contains("530"));
			}
			receiver.setConnectionSecret("ftp://as3:secret@127.0.0.1:" + ftp.getFlags() + "/");
			receiver.resetCharsetParameters();
			receiver.setCharsetValueText("in.as3");
			assertEquals("PartnerA", receiver.getSender());
			assertEquals("ISA*00~IEA*1~", new String(receiver.getEnvelopeData(), StandardCharsets.ISO_8859_1));
			assertEquals("application/edi-x12", receiver.getEnvelopeDataText());
			receiver.setCharsetDefault("in.mdn");
			String mdn = new String(Files.readAllBytes(root.resolve("in.mdn")), StandardCharsets.ISO_8859_1);
			assertTrue(mdn, mdn.startsWith("AS3-Version: 1.0\r\nAS3-From: PartnerB\r\nAS3-To: PartnerA\r\n"));
			assertTrue(mdn, mdn.contains("Original-Message-ID: <m1@a>"));
			assertTrue(mdn, mdn.contains("Disposition: automatic-action/MDN-sent-automatically; processed\r\n"));

			// a request that asks for no receipt gets none
			receiver.setCharsetValueText("noreceipt.as3");
			try {
				receiver.setCharsetDefault("noreceipt.mdn");
				fail("a receipt was sent that was not requested");
			} catch (WrappedDriverException expected) {
				assertEquals(1002, ((SqlException) expected.getCause()).getErrorCode());
			}
		} finally {
			receiver.resetCharsetAll();
			ftp.closeStore();
		}
	}
}
