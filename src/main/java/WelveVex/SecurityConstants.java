package WelveVex;

/**
 * The names of the request headers a remote feed call (RemoteFeedCall) sends the credentials of
 * its path in, as "name: value" lines.
 */
final class SecurityConstants {
    public static final String USER_LABEL = "x-user";
    public static final String PASSWORD_LABEL = "x-password";
    public static final String TOKEN_LABEL = "x-authtoken";

    private SecurityConstants() {
    }
}
