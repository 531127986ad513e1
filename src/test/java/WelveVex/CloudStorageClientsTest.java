package WelveVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * The file share client's shared access signatures (fields, resource and signature, and the
 * checks before one is made), the Google Drive client's export names and result limits, the
 * statuses a WebDAV multistatus reply gives its properties, the Linode store emptying a bucket
 * page by page before deleting it, and an OAuth 1.0 client signing a second request.
 */
public class CloudStorageClientsTest {
	private static final String KEY = Base64.getEncoder().encodeToString("0123456789abcdef".getBytes());

	private static Map<String, String> query(String url) throws Exception {
		Map<String, String> values = new HashMap<String, String>();
		for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
			int eq = pair.indexOf('=');
			values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return values;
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
	public void fileShareSasSignsItsFieldsAndResource() throws Exception {
		FileShareRequest share = new FileShareRequest(null, null);
		share.setShareName("/Docs/");
		share.setAccount("acct");
		share.setAccessKey(KEY);
		String url = share.generateSas("dir/a b.txt", "r", "", "2030-01-01T00:00:00Z");
		assertTrue(url, url.startsWith("https://acct.file.core.windows.net/docs/dir/a%20b.txt?"));
		Map<String, String> q = query(url);
		assertEquals("f", q.get("sr"));
		assertEquals("2018-03-28", q.get("sv"));
		assertFalse(q.containsKey("st"));
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(Base64.getDecoder().decode(KEY), "HmacSHA256"));
		String toSign = "r\n\n2030-01-01T00:00:00Z\n/file/acct/docs/dir/a b.txt\n\n\n\n2018-03-28\n\n\n\n\n";
		assertEquals(Base64.getEncoder().encodeToString(mac.doFinal(toSign.getBytes(StandardCharsets.UTF_8))), q.get("sig"));
		assertEquals("s", query(share.generateSas("/", "rl", "", "2030-01-01T00:00:00Z")).get("sr"));
	}

	@Test
	public void fileShareSasChecks() throws Exception {
		FileShareRequest share = new FileShareRequest(null, null);
		assertEquals(604, code(() -> share.generateSas("a", "r", "", "2030")));
		share.setShareName("docs");
		share.setAccount("acct");
		share.setAccessKey(KEY);
		assertEquals(202, code(() -> share.generateSas("a", "", "", "2030")));
		// A stored access policy ("si") stands for the permissions and the expiry.
		share.addQueryParam("si", "policy");
		Map<String, String> q = query(share.generateSas("a", "", "", ""));
		assertEquals("policy", q.get("si"));
		assertFalse(q.containsKey("sp"));
	}

	@Test
	public void driveExportNamesAndLimits() {
		GoogleDriveClient drive = new GoogleDriveClient(null, null);
		DriveFile doc = new DriveFile();
		doc.setName("Report");
		doc.setMimeType("application/vnd.google-apps.document");
		drive.getResources().add(doc);
		assertEquals("Report.docx", drive.config("NormalizedFileName[0]"));
		drive.config("DocsExportFormat=.md,text/markdown");
		assertEquals("Report.md", drive.config("NormalizedFileName[0]"));
		doc.setName("Report.md");
		assertEquals("Report.md", drive.config("NormalizedFileName[0]"));
		drive.config("DocsExportFormat=xyz");
		assertEquals(202, code(() -> drive.config("NormalizedFileName[0]")));
		assertEquals(605, code(() -> drive.config("NormalizedFileName[1]")));
		drive.setMaxResults(-1);
		drive.setMaxResults(1000);
		assertEquals(202, code(() -> drive.setMaxResults(0)));
		assertEquals(202, code(() -> drive.setMaxResults(1001)));
	}

	@Test
	public void driveRefreshSendsBackTheCopyRestrictionItListed() throws Exception {
		StringBuilder sent = new StringBuilder();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			sent.append(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			byte[] body = "{\"files\":[{\"id\":\"f1\",\"name\":\"a.txt\",\"copyRequiresWriterPermission\":true}]}".getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			GoogleDriveClient drive = new GoogleDriveClient(null, null);
			drive.config("HostName=http://127.0.0.1:" + server.getAddress().getPort());
			drive.listFiles();
			drive.refreshResource("f1");
		} finally {
			server.stop(0);
		}
		assertTrue(sent.toString(), sent.toString().contains("\"copyRequiresWriterPermission\":true"));
    }

    @Test
	public void deletingABucketEmptiesEveryListingPage() throws Exception {
		// A bucket store on this machine that lists two keys a page and deletes a bucket only
		// when it is empty.
		TreeSet<String> keys = new TreeSet<String>(java.util.Arrays.asList("a", "b", "c"));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/bkt", x -> {
			String path = x.getRequestURI().getPath();
			String body = "";
			int status = 204;
			if (x.getRequestMethod().equals("GET")) {
				String query = x.getRequestURI().getQuery();
				String marker = query != null && query.startsWith("marker=") ? query.substring(7) : "";
				StringBuilder xml = new StringBuilder("<ListBucketResult>");
				int n = 0;
				for (String key : keys.tailSet(marker, false)) {
					if (n++ == 2) {
						xml.append("<IsTruncated>true</IsTruncated>");
						break;
					}
					xml.append("<Contents><Key>").append(key).append("</Key><Size>1</Size></Contents>");
				}
				body = xml.append("</ListBucketResult>").toString();
				status = 200;
			} else if (path.equals("/bkt")) {
				status = keys.isEmpty() ? 204 : 409;
			} else {
				keys.remove(path.substring(5));
			}
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			x.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
			x.getResponseBody().write(bytes);
			x.close();
		});
		server.start();
		try {
			LinodeFileSystem linode = new LinodeFileSystem(null, null, null);
			linode.setEndpoint("http://127.0.0.1:" + server.getAddress().getPort() + "/");
			linode.deleteFolder("bkt");
			assertTrue(keys.isEmpty());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void dropboxSendsRevisionsWithoutTheirPrefix() {
		StringBuilder sent = new StringBuilder();
		DropboxFileClient dropbox = new DropboxFileClient(null, null) {
			@Override
			protected void sendStringData(String url, int method, String body) {
				sent.append(body);
				TextBuffer reply = new TextBuffer();
				reply.set("{\"id\":\"id:a1\"}");
				onResponseBody(reply);
			}
		};
		assertEquals("id:a1", dropbox.restoreRevision("rev:a1c10ce0dd78", "/a.txt"));
		assertTrue(sent.toString(), sent.toString().contains("\"rev\":\"a1c10ce0dd78\""));
		dropbox.setIfRevision("rev:a1c10ce0dd78");
		dropbox.deleteResource("/a.txt");
		assertTrue(sent.toString(), sent.toString().endsWith("\"parent_rev\":\"a1c10ce0dd78\"}"));
	}

	@Test
	public void webDavDescriptionsBelongToTheirOwnPropstat() {
		WebDavResource dav = new WebDavResource(null, null);
		new DavMultiStatusHandler(dav, null).appendInput("<D:multistatus xmlns:D=\"DAV:\"><D:response><D:href>/a</D:href>"
				+ "<D:propstat><D:prop><D:x/></D:prop><D:status>HTTP/1.1 404 Not Found</D:status>"
				+ "<D:responsedescription>gone</D:responsedescription></D:propstat>"
				+ "<D:propstat><D:prop><D:y/></D:prop><D:status>HTTP/1.1 403 Forbidden</D:status></D:propstat>"
				+ "</D:response></D:multistatus>");
		assertEquals("Not Found: gone", dav.getProperty(0).getAlias());
		assertEquals("Forbidden", dav.getProperty(1).getAlias());
	}

	@Test
	public void aSecondOAuthRequestIsSignedAfresh() throws Exception {
		OAuthClient client = new OAuthClient((RecordStore) null);
		client.setClientId("key");
		client.setClientSecret("secret");
		client.setToken("token");
		String first = client.signRequest("GET", "http://example.com/a");
		String second = client.signRequest("GET", "http://example.com/a");
		assertFalse(second, second.equals(first));
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec("secret&".getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
		String expected = Base64.getEncoder().encodeToString(mac.doFinal(client.getSignatureBaseString("GET", "http://example.com/a").getBytes(StandardCharsets.UTF_8)));
		String sent = second.replaceAll(".*oauth_signature=\"([^\"]*)\".*", "$1");
		assertEquals(expected, URLDecoder.decode(sent, "UTF-8"));
	}

	@Test
	public void aDownloadFromTheStartKeepsTheOtherHeaders() {
		StringBuilder sent = new StringBuilder();
		DropboxFileClient dropbox = new DropboxFileClient(null, null) {
			@Override
			protected void sendStringData(String url, int method, String body) {
				TextBuffer reply = new TextBuffer();
				reply.set("{\".tag\":\"file\",\"name\":\"a.txt\",\"path_display\":\"/a.txt\",\"id\":\"id:a1\"}");
				onResponseBody(reply);
			}

			@Override
			protected void sendStringDataChecked(String url, int method, String body, boolean checkInterrupt) {
				sent.append(url);
			}
		};
		dropbox.setOtherHeaders("X-Trace: 1\r\n");
		dropbox.downloadResource("/a.txt");
		assertEquals("https://content.dropboxapi.com/2/files/download", sent.toString());
		assertEquals("X-Trace: 1\r\n", dropbox.getOtherHeaders());
	}
}
