/*
 * Points the S3-style client at Google Cloud Storage, using credentials from the compute instance
 * metadata service. setDefaultOptions sets the storage type, then runs MetadataTokenFetcher, which
 * reads the project id, picks a service account and requests an OAuth token. The resulting
 * authorization string and project id are passed to the client as config settings. fetchMetadata
 * must run before the getters, since getAuthorization otherwise yields "null null".
 */
package WelveVex;

class GoogleStorageProvider
extends S3StorageProvider
{
	public GoogleStorageProvider(ConfigSource config,
																String fileNamePrefix) throws Exception
																								{
		super(config,fileNamePrefix,S3StorageProvider.S3Location.GS_PREFIXES);
																								}

	@Override
	protected void setDefaultOptions() throws Exception
	{
		s3Client.setStorageType("GOOGLE_STORAGE");
		MetadataTokenFetcher mtf = new MetadataTokenFetcher(config);
		mtf.fetchMetadata();
		s3Client.config("OAuthAuthorization="+mtf.getAuthorization());
		s3Client.config("GoogleProjectId="+mtf.getProjectId());
	}

	class MetadataTokenFetcher
	{
		
  private final ConnectionProperties connection;
		private String tokenType;
		private int expiresIn;
		private String accessToken;
		private String projectId;
		private String serviceAccount;

		private static final String TOKEN_URL_TEMPLATE =
			"http://metadata.google.internal/computeMetadata/v1/instance/" +
			"service-accounts/{0}token";

		private static final String SERVICE_ACCOUNTS_URL =
			"http://metadata.google.internal/computeMetadata/v1/instance/"+
			"service-accounts/";

		private static final String PROJECT_ID_URL =
			"http://metadata.google.internal/computeMetadata/v1/"+
			"project/project-id";

		public MetadataTokenFetcher(ConnectionProperties conn)
		{
			connection = conn;
		}

		public String getAuthorization()
		{
			return tokenType+" "+accessToken;
		}

		public String getProjectId()
		{
			return projectId;
		}

		public void fetchMetadata() throws Exception
		{
			// Every metadata request must carry the Metadata-Flavor header; one request object is
			// reused, changing only its URL.
			HttpRequest2 req = Converters.createRequest((CDataConnection)connection);
			req.addHeader("Metadata-Flavor","Google");
			RequestContext httpReq = new RequestContext(req);
			req.setUrl(PROJECT_ID_URL);
			ByteChunkHandler httpClient = new ByteChunkHandler();
			projectId = httpClient.request(httpReq,"GET");
			req.setUrl(SERVICE_ACCOUNTS_URL);
			httpClient = new ByteChunkHandler();
			// The account listing is split on newlines and the last entry is taken; when the split
			// yields nothing, "default/" is used. The template has no slash before "token", so the
			// account name must supply it.
			String[] entries = StringUtils2.split(
				httpClient.request(httpReq,"GET"),'\n');
			if(entries.length > 0)
			{
				serviceAccount = entries[entries.length-1];
			}
			else
			{
				serviceAccount = "default/";
			}
			req.setContentType("application/json");
			req.setAccept("application/json");
			req.setUrl(StringUtils2.format(TOKEN_URL_TEMPLATE,
				new String[]{serviceAccount}));
			httpClient = new ByteChunkHandler();
			TextResponse entity = new TextResponse();
  entity.config("StringProcessingOptions=1");
  entity.setInput(httpClient.request(httpReq,"GET"));
  entity.parse();
  entity.setXPath("/json/token_type");
  tokenType = entity.getStringValue();
  entity.setXPath("/json/expires_in");
  // A missing or non-numeric expiry becomes 0.
  expiresIn = StringUtils2.parseIntOrDefault(
  	entity.getStringValue(),0);
		 entity.setXPath("/json/access_token");
  accessToken = entity.getStringValue();
		}
	}

}
