/*
 * Connects Cognito sign-in to the auth-scheme mechanism, and supportsScheme accepts only the
 * AwsCognitoBasic and AwsCognitoSrp authscheme values. Both factory methods return the same
 * interceptor type, differing only in whether it refreshes tokens or performs a full sign-in. On
 * accept, the interceptor takes the connection from the record store and obtains tokens through
 * CognitoSrpAuth. It then stores the access, id and refresh tokens as connection properties,
 * writes the expiry and a combined credential string into the current record, and flushes the
 * store.
 */
package WelveVex;

public class CognitoAuthPlugin implements AuthSchemePlugin
{
	public static final String ACCESS_TOKEN_KEY = "_accessToken";
	public static final String ID_TOKEN_KEY = "_idToken";
	public static final String REFRESH_TOKEN_KEY = "_refreshToken";
	private static final String CREDENTIALS_TEMPLATE = "_accessToken={0};_idToken={1};_refreshToken={2};";

	@Override
	public Visitable2 createAuthenticator()
	{
		return new CognitoAuthInterceptor();
	}

	@Override
	public Visitable2 createRefreshingAuthenticator()
	{
		return new CognitoAuthInterceptor(true);
	}

	@Override
	public boolean supportsScheme(ConfigSource config)
	{
		return StringUtils2.arrayContains(new String[] { "AwsCognitoBasic", "AwsCognitoSrp" }, config.getProperty("authscheme"));
	}

	static class CognitoAuthInterceptor implements Visitable2
	{
		private final boolean refreshTokens;

		public CognitoAuthInterceptor()
		{
			this.refreshTokens = false;
		}

		public CognitoAuthInterceptor(boolean refreshTokens)
		{
			this.refreshTokens = refreshTokens;
		}

		@Override
		public void accept(RecordStore batch)
				throws DatabaseException
		{
			ProviderConnection connection = (ProviderConnection)batch.getObjectValue("connection");

			CognitoSrpAuth auth = new CognitoSrpAuth(connection);
			if (this.refreshTokens) {
				auth.refreshTokens();
			} else {
				auth.authenticate();
			}
			connection.setProperty("_accessToken", auth.getAccessToken());
			connection.setProperty("_idToken", auth.getIdToken());
			connection.setProperty("_refreshToken", auth.getRefreshToken());

			batch.getCurrent().setValue("credentialsexpiresin", auth.getExpiresIn());
			batch.getCurrent().setValue("credentialstoken", StringUtils2.format("_accessToken={0};_idToken={1};_refreshToken={2};", new String[] {

							auth.getAccessToken(), auth.getIdToken(), auth.getRefreshToken() }));

			// The flush comes after both setValue calls, so the expiry and the credential string
			// written just above are part of what gets flushed.
			batch.flush();
		}

		@Override
		public String describe()
		{
			return null;
		}
	}
}
