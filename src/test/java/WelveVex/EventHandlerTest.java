package WelveVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.ServerSocket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The cloud storage client's current path, provider choice and the checks it makes before an
 * action, and that a remote delete goes to the provider rather than to a local file.
 */
public class EventHandlerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static int code(Runnable call) {
		try {
			call.run();
		} catch (SqlException ex) {
			return ex.getErrorCode();
		}
		fail("no error");
		return 0;
	}

	@Test
	public void changeDirectoryWalksSegments() {
		final EventHandler h = new EventHandler(null, null);
		h.changeDirectory("a\\b");
		assertEquals("/a/b", h.getCurrentPath());
		h.changeDirectory("./../c");
		assertEquals("/a/c", h.getCurrentPath());
		h.changeDirectory("/x//y/");
		assertEquals("/x/y", h.getCurrentPath());
		h.changeDirectory("/");
		assertEquals("", h.getCurrentPath());
		assertEquals(604, code(() -> h.changeDirectory("..")));
	}

	@Test
	public void serviceProviderRange() {
		final EventHandler h = new EventHandler(null, null);
		h.setServiceProvider(14);
		assertEquals(14, h.getServiceProvider());
		for (final int p : new int[] { -1, 5, 15 })
			assertEquals(202, code(() -> h.setServiceProvider(p)));
		assertEquals(14, h.getServiceProvider());
	}

	@Test
	public void actionChecks() throws Exception {
		final EventHandler h = new EventHandler(null, null);
		File local = tmp.newFile("a.txt");
		assertEquals(604, code(h::startDownload));
		h.setRemoteFile("bucket\\a.txt");
		assertEquals("bucket/a.txt", h.getRemoteFile());
		assertEquals(611, code(h::startDownload));
		h.setLocalPath(local.getPath());
		assertEquals(608, code(h::startDownload));
		h.setLocalPath(new File(tmp.getRoot(), "missing").getPath());
		h.setStartByte(10);
		assertEquals(611, code(h::startDownload));
		assertEquals(601, code(() -> h.renameItem("x/y")));
		assertEquals(601, code(() -> h.renameItem("b.txt"))); // not for AmazonS3
		h.setRemoteFile("");
		assertEquals(604, code(() -> h.renameItem("b.txt")));
		assertEquals(604, code(h::startUpload));
		assertTrue(h.isIdle());
	}

	@Test
	public void deleteGoesToTheProvider() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		for (int p = 1; p <= 4; p++) {
			EventHandler h = new EventHandler(null, null);
			File local = tmp.newFile("f" + p);
			h.setServiceProvider(p);
			h.setHost("127.0.0.1");
			h.setPort(port); // nothing listens there: the request fails
			try {
				h.deleteFile(local.getPath());
				fail("provider " + p + " made no request");
			} catch (RuntimeException expected) {
			}
			assertTrue("provider " + p + " deleted the local file", local.exists());
			assertTrue(h.isIdle());
		}
	}
}
