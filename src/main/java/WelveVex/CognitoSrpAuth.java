package WelveVex;

/**
 * Stand-in for the AWS Cognito sign-in (the SRP and basic user-pool exchanges and the identity
 * pool's temporary AWS credentials): a sign-in service, which is not rebuilt here. It makes no
 * network call and refuses, so a connection that uses the AwsCognitoBasic or AwsCognitoSrp scheme
 * fails with a message that says why. The getters give the values of the last sign-in, which stay
 * null.
 */
public class CognitoSrpAuth
{
	private String accessToken = null;
	private String idToken = null;
	private String refreshToken = null;
	private String expiresIn = null;
	private String accessKeyId = null;
	private String secretKey = null;
	private String sessionToken = null;
	private String expiration = null;

	public CognitoSrpAuth(CDataConnection connection)
	{
	}

	/**
	 * Always refuses: signing in to a Cognito user pool is not available in this build.
	 */
	public void authenticate() throws DatabaseException
	{
		throw refusal("Signing in to AWS Cognito");
	}

	/**
	 * Always refuses: refreshing Cognito tokens is not available in this build.
	 */
	public void refreshTokens() throws DatabaseException
	{
		throw refusal("Refreshing the AWS Cognito tokens");
	}

	/**
	 * Always refuses: getting temporary AWS credentials from a Cognito identity pool is not
	 * available in this build.
	 */
	public void fetchCredentials() throws DatabaseException
	{
		throw refusal("Getting temporary AWS credentials from AWS Cognito");
	}

	private static DatabaseException refusal(String what)
	{
		return new DatabaseException("[Cognito]", what + " is not available; supply the AWS access key and secret key or a token another way.");
	}

	public String getAccessToken()
	{
		return accessToken;
	}

	public String getIdToken()
	{
		return idToken;
	}

	public String getRefreshToken()
	{
		return refreshToken;
	}

	public String getExpiresIn()
	{
		return expiresIn;
	}

	public String getAccessKeyId()
	{
		return accessKeyId;
	}

	public String getSecretKey()
	{
		return secretKey;
	}

	public String getSessionToken()
	{
		return sessionToken;
	}

	public String getExpiration()
	{
		return expiration;
	}
}
