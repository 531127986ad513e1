package WelveVex;

/** *
 * The state of an OAuth flow.
 *  <ul>
 * <li>AUTHORIZATION_GRANT: an authorization grant was received.</li>
 * <li>ACCESS_TOKEN_RECEIVED: an access token was received.</li>
 * </ul>
 */
public enum OAuthState {
    /**
     * An authorization grant was received.
     */
    AUTHORIZATION_GRANT,

    /** *
     * An access token was received.
     */
    ACCESS_TOKEN_RECEIVED
}
