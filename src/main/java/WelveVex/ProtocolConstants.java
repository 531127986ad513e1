/*
 * Holds one public string constant, named as the insert keyword.
 */
package WelveVex;

public class ProtocolConstants {
    public static final String INSERT_KEYWORD = "in";
}
