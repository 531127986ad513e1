package WelveVex;

/**
 * Names of the attributes of the item that RestrictKeyword hands to the user-written
 * authentication and authorization handler scripts, and of the attributes it reads back
 * from the first item the handler returns.
 */
public class AuthFields {

	/** Request attributes the hosting server may set to the realm, tried in this order. */
	public static final String ATTR_PRIMARY   = "rsb:realm";
	public static final String ATTR_SECONDARY = "api:realm";
	public static final String ATTR_TERTIARY  = "arc:realm";

	/** The realm; also the name of the "@realm" request parameter. */
	public static final String REALM       = "realm";

	/** Handler input. */
	public static final String RESOURCE    = "resource";
	public static final String CREDENTIAL  = "credential";
	public static final String PASSWORD    = "password";
	public static final String AUTH_SCHEME = "authscheme";
	public static final String METHOD      = "method";
	public static final String BASE_PATH   = "basepath";
	public static final String PATH        = "path";
	public static final String FROM_PATH   = "frompath";
	public static final String USER        = "user";
	public static final String ROLE        = "role";
	public static final String MATCH_FLAG  = "match";

	/** Handler result. */
	public static final String RESULT_ALLOWED = "allowed";
	public static final String RESULT_NAME    = "name";
	public static final String RESULT_OPTIONS = "options";
}
