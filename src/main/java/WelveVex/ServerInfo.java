package WelveVex;

/**
 * How the server names itself in its messages.
 */
class ServerInfo {
    /**
     * The server's product and version as the syntax error message names them: the manual to
     * check is the one of "MySQL server version".
     */
    public static final String PRODUCT_VERSION = ProductInfo.PRODUCT_NAME + " server version";
}
