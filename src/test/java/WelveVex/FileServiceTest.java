package WelveVex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

/**
 * The local folder entry's open, read, write and listing rules, the file service's choice of a
 * file system by scheme, and the relative names of a blob listing. The cloud storage client's
 * current path, provider choice and the checks it makes before an action, and that a remote
 * delete goes to the provider rather than to a local file.
 */
public class FileServiceTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void fileEntryOpenCodesAndWrites() throws Exception {
		File f = new File(tmp.getRoot(), "a.bin");
		LocalFileEntry e = new LocalFileEntry("a.bin", false);
		e.setFullPath(f.getPath());
		assertEquals(2, e.open(0, 3, null, 0)); // missing and no create bit
		assertEquals(0, e.open(0, 3 | 8, null, 0));
		e.write("abc".getBytes(), 5); // past the end: the file grows first
		byte[] buf = new byte[8];
		assertEquals(8, e.read(buf, 0));
		assertArrayEquals(new byte[] { 0, 0, 0, 0, 0, 'a', 'b', 'c' }, buf);
		assertEquals(0, e.read(buf, 8));
		e.close();
		LocalFileEntry excl = new LocalFileEntry("a.bin", false);
		excl.setFullPath(f.getPath());
		assertEquals(11, excl.open(0, 3 | 8 | 0x20, null, 0));
		assertEquals(0, excl.open(0, 3 | 8 | 0x10 | 0x20 | 4, null, 0)); // truncated, then appended
		excl.write("xy".getBytes(), 0);
		excl.close();
		assertEquals("xy", new String(Files.readAllBytes(f.toPath())));
		LocalFileEntry dir = new LocalFileEntry("a.bin", true);
		dir.setFullPath(f.getPath());
		assertEquals(19, dir.open(0, 0, null, 0));
	}

	@Test
	public void fileEntryListsMatchingChildren() throws Exception {
		tmp.newFile("one.txt");
		tmp.newFile("two.csv");
		tmp.newFolder("sub");
		LocalFileEntry dir = new LocalFileEntry("", true);
		dir.setFullPath(tmp.getRoot().getPath());
		assertEquals(0, dir.open(0, 0, null, 0));
		FileAttributes mask = new FileAttributes();
		mask.setFileName("*.TXT");
		List<String> names = new ArrayList<String>();
		String[] name = new String[1];
		while (dir.nextChild(name, mask, false)) {
			names.add(name[0]);
		}
		assertEquals(1, names.size());
		assertEquals("one.txt", names.get(0));
		assertFalse(new LocalFileEntry("x", false).nextChild(name, mask, false));
	}

	@Test
	public void fileServiceChoosesTheFileSystemByScheme() throws Exception {
		DefaultFileService service = new DefaultFileService(null);
		File f = new File(tmp.getRoot(), "t.txt");
		service.writeText(f.getPath(), "plain");
		assertEquals("plain", service.readText(f.toURI().toString()));
		assertEquals(5, service.getLength(f.getPath()));
		File copy = new File(tmp.getRoot(), "c.txt");
		service.copy(f.getPath(), copy.getPath(), "");
		try {
			service.copy(f.getPath(), copy.getPath(), "");
			fail("a copy onto an existing file without 'f'");
		} catch (IOException expected) {
		}
		service.copy(f.getPath(), copy.getPath(), "f");
		assertTrue(service.hasAccess(copy.getPath(), "rw"));

		HttpServer http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		http.createContext("/doc", x -> {
			byte[] body = "from http".getBytes(StandardCharsets.UTF_8);
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		http.start();
		try {
			String url = "http://localhost:" + http.getAddress().getPort() + "/doc";
			assertEquals("from http", service.readText(url));
		} finally {
			http.stop(0);
		}
	}

	@Test
	public void blobListingNamesAreRelativeToTheFolder() {
		final List<String> got = new ArrayList<String>();
		FileTransferClient client = (FileTransferClient) java.lang.reflect.Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class[] { FileTransferClient.class }, (p, m, a) -> {
					if (m.getName().equals("reportEntry")) {
						got.add(a[0] + "|" + a[1] + "|" + a[2] + "|" + a[3]);
					}
					return null;
				});
		FileListingFilter filter = new FileListingFilter(client);
		AzureBlobProvider blobs = new AzureBlobProvider(filter, null) {
			@Override
			public String getRootPath() {
				return "dir/";
			}
		};
		filter.setProvider(blobs);
		filter.addFile("dir/a.txt", "", 0, "", 12, "", "", "Mon, 01 Jan 2024 10:00:00 GMT", "e", false, false, 0);
		filter.addDirectory("dir/sub/");
		filter.addDirectory("dir/"); // the folder listed is not one of its entries
		filter.addFailure("dir/x", "denied", "", false, 0);
		blobs.inOperation = true;
		filter.addFile("dir/b.txt", "", 0, "", 1, "", "", "", "", false, false, 0);
		assertEquals("[a.txt|false|12|Mon, 01 Jan 2024 10:00:00 GMT, sub|true|0|, dir/x|true|0|denied]", got.toString());
	}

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
		final CloudProviderClient h = new CloudProviderClient(null, null);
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
		final CloudProviderClient h = new CloudProviderClient(null, null);
		h.setServiceProvider(14);
		assertEquals(14, h.getServiceProvider());
		for (final int p : new int[] { -1, 5, 15 })
			assertEquals(202, code(() -> h.setServiceProvider(p)));
		assertEquals(14, h.getServiceProvider());
	}

	@Test
	public void actionChecks() throws Exception {
		final CloudProviderClient h = new CloudProviderClient(null, null);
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
			CloudProviderClient h = new CloudProviderClient(null, null);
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

	@Test
	public void fileEntryInAppendModeWritesAtTheEndWhateverTheOffset() throws Exception {
		File f = tmp.newFile("log.txt");
		Files.write(f.toPath(), "ab".getBytes());
		LocalFileEntry e = new LocalFileEntry("log.txt", false);
		e.setFullPath(f.getPath());
		assertEquals(0, e.open(0, 3 | 4, null, 0));
		e.write("cd".getBytes(), 10);
		e.close();
		assertEquals("abcd", new String(Files.readAllBytes(f.toPath())));
	}

	@Test
	public void aMaskWithAnUnclosedClassMatchesNothing() throws Exception {
		tmp.newFile("one.txt");
		assertEquals(0, Utils.listFilesMatching(tmp.getRoot().getPath(), "<ab").size());
		LocalFileEntry dir = new LocalFileEntry("", true);
		dir.setFullPath(tmp.getRoot().getPath());
		assertEquals(0, dir.open(0, 0, null, 0));
		FileAttributes mask = new FileAttributes();
		mask.setFileName("[ab");
		assertFalse(dir.nextChild(new String[1], mask, false));
	}

	@Test
	public void copyIntoAFolderKeepsAFileOfTheSameNameWithoutTheOverwriteOption() throws Exception {
		File src = tmp.newFile("a.txt");
		Files.write(src.toPath(), "new".getBytes());
		File dir = tmp.newFolder("dir");
		File old = new File(dir, "a.txt");
		Files.write(old.toPath(), "old".getBytes());
		try {
			new LocalFileService(null).updateEntry(src.getPath(), dir.getPath(), "");
			fail("the file in the folder was overwritten");
		} catch (IOException expected) {
		}
		assertEquals("old", new String(Files.readAllBytes(old.toPath())));
	}

	@Test
	public void aCsvFileKeepsItsAccentedCharactersWhenReadAndWrittenBack() throws Exception {
		File csv = tmp.newFile("data.csv");
		byte[] bytes = "name\r\nCafé Müller\r\n".getBytes(StandardCharsets.UTF_8);
		Files.write(csv.toPath(), bytes);
		LocalFileService files = new LocalFileService(null);
		RecordStore context = (RecordStore) java.lang.reflect.Proxy.newProxyInstance(RecordStore.class.getClassLoader(),
			new Class[] { RecordStore.class }, (p, m, a) -> {
				if (m.getName().equals("readString")) return a[0].equals("file") ? csv.getPath() : null;
				if (m.getName().equals("getType")) return a[0];
				if (m.getName().equals("getObject")) return files;
				return null;
			});
		String data = CsvUtil.readData(context);
		assertEquals("name\r\nCafé Müller\r\n", data);
		CsvUtil.writeData(context, data);
		assertArrayEquals(bytes, Files.readAllBytes(csv.toPath()));
	}
}
