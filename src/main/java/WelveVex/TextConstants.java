/*
 * Shared empty byte array, empty string, and carriage-return and line-feed values as chars and
 * strings.
 */
package WelveVex;

class TextConstants {
    public static final byte[] EMPTY_BYTES = new byte[0];
    public static final String EMPTY_STRING = "";
    public static final char CR_CHAR = '\r';
    public static final char LF_CHAR = '\n';
    public static final String CR_STRING = "\r";
    public static final String LF_STRING = "\n";
}
