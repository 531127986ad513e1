/*
 * Fetches an OAuth access token for a managed identity and records it along with its lifetime.
 * accept reads the settings snapshot and chooses between an environment-supplied endpoint and a
 * fixed endpoint. It then sends a GET with the query parameters and the matching auth header, and
 * parses the JSON reply. The token and expires-in value are saved as persisted properties on the
 * connection and also written to the context output, which is flushed last.
 */
package WelveVex;

import java.util.ArrayList;

/**
 * Handles obtaining OAuth Access Token with AzureMSI Identity
 */
public class AzureMsiAuthenticator implements Visitable2 {

	private static final String MSI_API_VERSION = "2018-02-01";
	private static final String MSI_CLOUD_SHELL_API_VERSION = "2017-09-01";
	public static final String AUTHTERNAME = "AzureMSI";

	@Override
	public void accept(RecordStore context) throws DatabaseException {
		MetadataTable metadata = context.getSnapshot();

		StringUtil2.applySettings(context.getRoot(), metadata, false);

		// toInt is given 0 as its default, so a missing value is also treated as non-positive and
		// replaced by the fixed pool key.
		int poolKey = StringUtils2.toInt(metadata.getValue("connectionpoolkey"), 0);
		if(poolKey <= 0){
			metadata.setValue("connectionpoolkey","OAuthOputils");
		}

		DriverConnection output = (DriverConnection)context.getObject("connection");
		String clientId = output.getProperty("oauthclientid");
		HttpRequest2 conn = new HttpRequest2(metadata);
		String msiEndpoint = System.getenv("MSI_ENDPOINT");
		String msiSecret = System.getenv("MSI_SECRET");
		// The environment-supplied endpoint is used only when both variables are non-empty; if
		// either is missing, the fixed endpoint and the other API version are used.
		boolean isCloudShell = !StringUtil2.isEmpty(msiEndpoint) && !StringUtil2.isEmpty(msiSecret);
		String endpoint = isCloudShell ? msiEndpoint : "http://169.254.169.254/metadata/identity/oauth2/token";
		// setup parameters
		ArrayList<ColumnSpec> params = new ArrayList<ColumnSpec>();
		params.add(new ColumnSpec("api-version", isCloudShell ? MSI_CLOUD_SHELL_API_VERSION : MSI_API_VERSION));
		if (!StringUtil2.isEmpty(clientId)) {
			// specify an alternative user assigned managed identity
			params.add(new ColumnSpec(isCloudShell ? "clientid" : "client_id", clientId));
		}
		String resource = metadata.getValue("Resource");
		if (!StringUtil2.isEmpty(resource)) {
			params.add(new ColumnSpec("resource", resource));
		}
		conn.setUrl(endpoint + Converters.toQueryString(params));
		// set headers
		conn.setContentType("application/json");
		conn.setAccept("application/json");
		if (isCloudShell) {
			// The environment endpoint authenticates with the secret from the environment, while
			// the fixed endpoint only needs the Metadata header.
			conn.addHeader("Secret", msiSecret);
		}
		else {
			conn.addHeader("Metadata", "true");
		}
		conn.setEncodingSensitiveAttributes(true);
		// Flags the token fields in the response as sensitive.
		conn.setSensitiveResponseAttributes("access_token,refresh_token");
		RequestContext requestContext = new RequestContext(conn);
		String jsonResponse = new ByteChunkHandler().request(requestContext, "GET");

		TextResponse reader = new TextResponse();
		reader.setIgnoreExtraChars(false);
		// Any failure in setting input, parsing or selecting the token path becomes a
		// DatabaseException with code "500", and the underlying exception is dropped.
		try {
			reader.setInput(jsonResponse);
			reader.parse();
			reader.setXPath("/json/access_token");
		}
		catch (Exception anyEx) {
			throw new DatabaseException("500", "Failed to get Managed Identities OAuth Access Token");
		}

		String oAuthAccessToken = StringUtil2.unescape(reader.getCurrentText(), true);
		output.setProperty("_persist_oauthaccesstoken", oAuthAccessToken);

		String expiresIn;

		if (isCloudShell) {
			reader.setXPath("/json/expires_on");
			// expires_on is a timestamp here, not a duration, so it is parsed with the pattern and
			// turned into whole seconds from now. Example: an expiry 3,600,500 ms ahead yields
			// "3600", because the division by 1000 truncates.
			String expiresOn = StringUtil2.unescape(reader.getCurrentText(), true);
			DateTimeValue dtv = DateTimeValue.parseWithPattern(expiresOn, "MM/dd/yy HH:mm:ss zzzz");
			expiresIn = ((dtv.getJavaDate().getTime() - System.currentTimeMillis()) / 1000) + "";
		}
		else {
			reader.setXPath("/json/expires_in");
			expiresIn = StringUtil2.unescape(reader.getCurrentText(), true);
		}
		output.setProperty("_persist_oauthexpiresin", expiresIn);
		context.writeString("OAuthAccessToken", oAuthAccessToken);
		context.writeString("ExpiresIn", expiresIn);
		context.flush();
	}

	@Override
	public String describe() {
		return null;
	}
}
