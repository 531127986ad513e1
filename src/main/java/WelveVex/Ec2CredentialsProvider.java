/*
 * Fetches temporary AWS credentials from the EC2 instance metadata service. It first asks for an
 * IMDSv2 session token with a PUT and, if one comes back, sends it as a header on every later GET.
 * It then finds the role name, either from the security-credentials listing or, if that call
 * throws, from the instance profile ARN in the IAM info document. Finally it fetches that role's
 * credential JSON and stores four fields for the getters, which return null until fetchCredentials
 * succeeds. Role and credential failures all raise the same "500" error, while a token failure is
 * only logged.
 */
package WelveVex;

public class Ec2CredentialsProvider {
	/**
	 * Sent only on the token PUT, giving the token lifetime that fetchMetadataToken asks for.
	 */
	private final String metadataTtlHeader = "X-aws-ec2-metadata-token-ttl-seconds";
	/**
	 * Carries the session token on each later request, and is also listed as a sensitive URL
	 * parameter below.
	 */
	private final String metadataTokenHeader = "X-aws-ec2-metadata-token";

	private String accessKeyId = null;
	private String secretAccessKey = null;
	private String sessionToken = null;
	private String expiration = null;
	/**
	 * Used only to reach the log when fetching the token fails.
	 */
	private final CDataConnection connection;

	public Ec2CredentialsProvider(CDataConnection connection) {
		this.connection = connection;
	}

	public void fetchCredentials(MetadataTable metadata) throws DatabaseException {
		HttpRequest2 connectionVars = new HttpRequest2(metadata);
		RequestContext request = new RequestContext(connectionVars);

		connectionVars.setEncodingSensitiveAttributes(true);
		connectionVars.setEncodingSensitivePostData(true);
		connectionVars.getSensitiveUrlParams().add(metadataTokenHeader);

		// A null or empty token leaves the header off, so the following requests go out without a
		// session token.
		String awsToken = fetchMetadataToken(metadata);
		if (!TextUtil.isNullOrEmpty(awsToken))
	           connectionVars.addHeader(metadataTokenHeader, awsToken.trim());

		String roleName   = "";
		try {
			connectionVars.setUrl("http://169.254.169.254/latest/meta-data/iam/security-credentials");

			ByteChunkHandler httpClient = new ByteChunkHandler();
			// The whole response body is taken as the role name.
			roleName = httpClient.request(request, "GET");
		}
		catch (Exception e1) {
			// Fall back onto the second call - fetch instance info - and get the role name.
			String iam = "";
			try {
				connectionVars.setUrl("http://169.254.169.254/latest/meta-data/iam/info");
				ByteChunkHandler httpClient = new ByteChunkHandler();
				iam = httpClient.request(request, "GET");
			}
			catch (Exception e2) {
				throw ErrorMessages.formatError("500", ErrorMessages.format("Unable to get Amazon EC2 credentials. Please make sure a Role is configured."));
			}

			// The info document must be a JSON object; anything else ends in the same role error
			// as a failed request.
			if (TextUtil.isNullOrEmpty(iam) || !iam.trim().startsWith("{"))
			    throw ErrorMessages.formatError("500", ErrorMessages.format("Unable to get Amazon EC2 credentials. Please make sure a Role is configured."));

			JsonDocument responseData = new JsonDocument();
			responseData.setInput(iam);
			responseData.parse();
			if (!responseData.trySetXPath("/json/InstanceProfileArn"))
			    throw ErrorMessages.formatError("500", ErrorMessages.format("Unable to get Amazon EC2 credentials. Please make sure a Role is configured."));

            String roleId   = TextUtil.toValueString(responseData.getCurrentText(), true);
            // Keeps the text after the last '/', so an ARN ending in "instance-profile/MyRole"
            // gives "MyRole"; with no '/' the whole value is kept, because lastIndexOf returns -1
            // and -1 + 1 is 0.
            roleName = roleId.substring(roleId.lastIndexOf('/') + 1);
		}

		String creds = "";
		try {
			// The credential response is marked hidden, as the token response is in
			// fetchMetadataToken.
			connectionVars.setHidingResponse(true);
			// The role name is URL-encoded so that it forms a single path segment.
			connectionVars.setUrl("http://169.254.169.254/latest/meta-data/iam/security-credentials/" + TextUtil.urlEncode(roleName));
			ByteChunkHandler httpClient = new ByteChunkHandler();
			creds = httpClient.request(request, "GET");
		}
		catch (Exception e2) {
			throw ErrorMessages.formatError("500", ErrorMessages.format("Unable to get Amazon EC2 credentials. Please make sure a Role is configured."));
		}

		// Parse the JSON.
		if (TextUtil.isNullOrEmpty(creds) || !creds.trim().startsWith("{"))
			throw ErrorMessages.formatError("500", ErrorMessages.format("Unable to get Amazon EC2 credentials. Please make sure a Role is configured."));

		JsonDocument responseData = new JsonDocument();
		// Extra characters around the JSON are tolerated when the credential document is parsed.
		responseData.setIgnoreExtraChars(true);
		responseData.setInput(creds);
		responseData.parse();

		responseData.setXPath("/json/AccessKeyId");
		this.accessKeyId = TextUtil.toValueString(responseData.getCurrentText(), true);

		responseData.setXPath("/json/SecretAccessKey");
		this.secretAccessKey = TextUtil.toValueString(responseData.getCurrentText(), true);

		responseData.setXPath("/json/Token");
		this.sessionToken = TextUtil.toValueString(responseData.getCurrentText(), true);

		responseData.setXPath("/json/Expiration");
		this.expiration = TextUtil.toValueString(responseData.getCurrentText(), true);
	}

	/**
	 * Returns the token text, or null when the PUT throws a DatabaseException.
	 */
	private String fetchMetadataToken(MetadataTable metadata) {
		try {
			HttpRequest2 connectionVars = new HttpRequest2(metadata);
			// Asks for a token that lives 300 seconds, as the header name gives the unit.
			connectionVars.addHeader(metadataTtlHeader, "300");
			connectionVars.setHidingResponse(true);
			connectionVars.setUrl("http://169.254.169.254/latest/api/token");
			RequestContext request = new RequestContext(connectionVars);
			ByteChunkHandler httpClient = new ByteChunkHandler();
			return httpClient.request(request, "PUT");
		}
		catch (DatabaseException e) {
			// The failure is logged only when the connection has a log, at level 1.
			if (connection.getLog() != null) {
				connection.getLog().log(1, "", "Error getting IMDSv2 Metadata Token: " + TextUtil.getErrorMessage(e));
			}
		}

		return null;
	}

	public String getAccessKeyId() {
		return this.accessKeyId;
	}
	public String getSecretAccessKey() {
		return this.secretAccessKey;
	}
	public String getSessionToken() {
		return this.sessionToken;
	}
	public String getExpiration() {
		return this.expiration;
	}

}
