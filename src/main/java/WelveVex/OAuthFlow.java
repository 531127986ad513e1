package WelveVex;

/**
 * Stand-in for the OAuth authorization flow (the browser sign-in and the exchanges with the
 * provider's authorize and token endpoints): a sign-in service, which is not rebuilt here. It
 * makes no network call and refuses, so an operation that asks for the flow fails with a message
 * that says why.
 */
public class OAuthFlow {

	/**
	 * Always refuses: running the OAuth flow is not available in this build. The mode says which
	 * flow would run (the callers pass 1 when authmode is APP, else 0); neither it nor the flag is read here.
	 */
	public static void execute(OAuthSettings2 settings, RecordStore store, boolean option, int mode) throws DatabaseException {
		throw new DatabaseException("OAuth", "Running the OAuth authorization flow is not supported. Set OAuthAccessToken to a token obtained outside the driver.");
	}
}
