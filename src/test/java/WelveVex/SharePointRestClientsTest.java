package WelveVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The SharePoint directory clients against a SOAP service on this machine, the rules the
 * directory, lists and B2 clients apply before they send anything, and a cookie parsed from its
 * header.
 */
public class SharePointRestClientsTest {

	/** Answers one request with the SOAP body given and keeps what was sent. */
	private static String serve(ServerSocket server, String body) throws Exception {
		try (Socket s = server.accept()) {
			InputStream in = s.getInputStream();
			ByteArrayOutputStream request = new ByteArrayOutputStream();
			int length = -1;
			while (true) {
				String text = new String(request.toByteArray(), StandardCharsets.ISO_8859_1);
				int end = text.indexOf("\r\n\r\n");
				if (end >= 0) {
					if (length < 0) {
						int at = text.toLowerCase().indexOf("content-length:");
						length = Integer.parseInt(text.substring(at + 15, text.indexOf("\r\n", at)).trim());
					}
					if (request.size() >= end + 4 + length) {
						break;
					}
				}
				int b = in.read();
				if (b < 0) {
					break;
				}
				request.write(b);
			}
			byte[] reply = body.getBytes(StandardCharsets.UTF_8);
			OutputStream out = s.getOutputStream();
			out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/xml; charset=utf-8\r\nContent-Length: " + reply.length
					+ "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			out.write(reply);
			out.flush();
			return new String(request.toByteArray(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void permissionsAreReadFromTheDirectoryService() throws Exception {
		final List<String> events = new ArrayList<String>();
		EventListener6 listener = new EventListener6() {
			public void onWarning(String s1) {
			}

			public void onData(byte[] data, String s2, String stream, String endStream, boolean[] l2) {
			}

			public void onHeaders(String id, int mask, boolean isUser, boolean global, String name) {
				events.add(id + "|" + mask + "|" + isUser + "|" + global + "|" + name);
			}

			public void onError(int code, String message) {
			}
		};
		try (final ServerSocket server = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			final String[] sent = new String[1];
			Thread t = new Thread(() -> {
				try {
					sent[0] = serve(server, "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope"
							+ " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
							+ "<GetPermissionCollectionResponse xmlns=\"http://schemas.microsoft.com/sharepoint/soap/directory/\">"
							+ "<GetPermissionCollectionResult><GetPermissionCollection><Permissions>"
							+ "<Permission MemberID=\"3\" Mask=\"-1\" MemberIsUser=\"True\" MemberGlobal=\"False\" UserLogin=\"corp\\ann\"/>"
							+ "<Permission MemberID=\"5\" Mask=\"138612833\" MemberIsUser=\"False\" MemberGlobal=\"True\" GroupName=\"Readers\"/>"
							+ "</Permissions></GetPermissionCollection></GetPermissionCollectionResult>"
							+ "</GetPermissionCollectionResponse></soap:Body></soap:Envelope>");
				} catch (Exception e) {
					sent[0] = e.toString();
				}
			});
			t.start();
			ConnectionSettings9 client = new ConnectionSettings9(listener);
			client.translateText("URL=http://127.0.0.1:" + server.getLocalPort() + "/sites/a");
			client.addHeader("Shared Documents", "List");
			t.join(10000);
			assertTrue(sent[0], sent[0].startsWith("POST /sites/a/_vti_bin/UserGroup.asmx HTTP/1.1"));
			assertTrue(sent[0].contains("SOAPAction: http://schemas.microsoft.com/sharepoint/soap/directory/GetPermissionCollection"));
			assertTrue(sent[0].contains("<objectName>Shared Documents</objectName><objectType>List</objectType>"));
		}
		// A group has no login, so its name is reported in its place.
		assertEquals("[3|-1|true|false|corp\\ann, 5|138612833|false|true|Readers]", events.toString());
	}

	@Test
	public void directoryRequestsAreCheckedBeforeTheyAreSent() {
		DirectoryManager directory = new DirectoryManager(null, null);
		ConnectionParameters site = new ConnectionParameters();
		site.setTemplate(12);
		directory.setSiteInfo(site);
		try {
			directory.createSite();
			fail();
		} catch (ApiException e) {
			assertEquals(909, e.getCode());
			assertTrue(e.getMessage().contains("CustomWebTemplate"));
		}
		ConnectionSettings6 group = new ConnectionSettings6();
		group.setSchema("owner");
		group.setServer("");
		directory.getGroups().add(group);
		try {
			directory.addGroups();
			fail();
		} catch (ApiException e) {
			assertEquals("The DefaultLogin provided is invalid.", e.getMessage());
		}
	}

	@Test
	public void aCustomSiteIsCreatedFromTheCustomWebTemplate() throws Exception {
		try (final ServerSocket server = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			final String[] sent = new String[1];
			Thread t = new Thread(() -> {
				try {
					sent[0] = serve(server, "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope"
							+ " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
							+ "<CreateSiteResponse xmlns=\"http://schemas.microsoft.com/sharepoint/soap/\"/></soap:Body></soap:Envelope>");
				} catch (Exception e) {
					sent[0] = e.toString();
				}
			});
			t.start();
			DirectoryManager directory = new DirectoryManager(null, null);
			directory.config("URL=http://127.0.0.1:" + server.getLocalPort() + "/sites/a");
			directory.config("CustomWebTemplate=PROJECTSITE#0");
			ConnectionParameters site = new ConnectionParameters();
			site.setTemplate(12);
			directory.setSiteInfo(site);
			directory.createSite();
			t.join(10000);
			assertTrue(sent[0], sent[0].contains("<WebTemplate>PROJECTSITE#0</WebTemplate>"));
		}
	}

	@Test
	public void aLookupFieldNeedsItsRawXml() {
		SharePointListsClient lists = new SharePointListsClient(null, null);
		lists.getFields().add(new ListField("Customer", "Lookup"));
		try {
			lists.updateList("Orders");
			fail();
		} catch (ApiException e) {
			assertEquals(909, e.getCode());
		}
	}

	@Test
	public void resumableUploadStateRoundTrips() {
		B2ApiClient b2 = new B2ApiClient(null, null);
		b2.setResumableUploadState("4_z27c<#[|]#>3<#[|]#>https://pod/upload<#[|]#>tok");
		assertEquals("4_z27c<#[|]#>3<#[|]#>https://pod/upload<#[|]#>tok", b2.getResumableUploadState());
		assertEquals(b2.getResumableUploadState(), b2.getResumableUploadState());
		for (String bad : new String[] { "4_z27c<#[|]#>0", "4_z27c<#[|]#>3<#[|]#>only-url" }) {
			try {
				b2.setResumableUploadState(bad);
				fail(bad);
			} catch (ApiException e) {
				assertEquals(202, e.getCode());
			}
		}
	}

	@Test
	public void theLastFieldPropertyIsRead() {
		SharePointListsClient lists = new SharePointListsClient(null, null);
		ListField field = new ListField("Tax", "TaxonomyFieldType");
		field.setRawXml("<Field><Customization><ArrayOfProperty><Property><Name>SspId</Name><Value>s1</Value></Property>"
				+ "<Property><Name>TermSetId</Name><Value>t1</Value></Property></ArrayOfProperty></Customization></Field>");
		lists.getFields().add(field);
		assertEquals("t1", lists.config("ListFields.TermSetId[0]"));
	}

	@Test
	public void aParsedCookieGivesBackItsOwnAttributes() throws Exception {
		HttpCookie cookie = HttpCookie.parse("id=42; expires=Wed, 01 Jan 2031 00:00:00 GMT; domain=example.com; path=/app");
		assertEquals("id", cookie.getName());
		assertEquals("42", cookie.getValue());
		assertEquals("Wed, 01 Jan 2031 00:00:00 GMT", cookie.getExpires());
		assertEquals("example.com", cookie.getDomain());
		assertEquals("/app", cookie.getPath());
	}
}
