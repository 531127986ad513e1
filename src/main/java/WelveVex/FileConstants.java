/*
 * String constants for file kinds ("file", "dir", "all", "unknown"), access modes, filter letters,
 * the empty string and the UTF-8 encoding name, shared as static finals.
 */
package WelveVex;

public class FileConstants {
    public static final String TYPE_FILE = "file";
    public static final String TYPE_DIR = "dir";
    public static final String TYPE_ALL = "all";
    public static final String TYPE_UNKNOWN = "unknown";
    public static final String MODE_READ = "r";
    public static final String MODE_WRITE = "w";
    public static final String MODE_APPEND = "+";
    public static final String FILTER_FILES = "f";
    public static final String FILTER_BINARY = "b";
    public static final String EMPTY = "";
    public static final String ENCODING_UTF8 = "utf-8";
}
