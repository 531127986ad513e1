package WelveVex;

import java.io.File;

/**
 * Common byte constants.
 */
public class ByteConstants {
    /**
     * Empty byte array.
     */
    public static final byte[] EMPTY_BYTES = new byte[0];
    /**
     * A shared zero-length array. Because it has no elements it can be handed out without copying.
     */
    public static final char[] EMPTY_CHAR_ARRAY = new char[0];

    /**
     * <b>CR</b> byte constant.
     */
    public static final byte[] CR = new byte[]{(byte) 0x0d};

    /**
     * <b>LF</b> byte constant.
     */
    public static final byte[] LF = new byte[]{(byte) 0x0a};

    /**
     * Space <b>' '</b> byte constant.
     */
    public static final byte[] SPACE = new byte[]{(byte) 0x20};

    /**
     * Horizontal tab <b>TAB</b> byte constant.
     */
    public static final byte[] TAB = new byte[]{(byte) 0x09};

    /**
     * Carriage return <b>'\r'</b>, followed by line feed <b>'\n'</b> byte constant.
     */
    public static final byte[] CRLF = new byte[]{(byte) 0x0d, (byte) 0x0a};

    /**
     * Double carriage return <b>'\r'</b>, followed by line feed <b>'\n'</b> byte
     * constant.
     */
    public static final byte[] DOUBLE_CRLF = new byte[]{(byte) 0x0d,
            (byte) 0x0a, (byte) 0x0d, (byte) 0x0a};

    /**
     * The file separator String. This is the value of the System property <b>file.separator</b> and is the same as the value returned by {@link java.io.File#separator}.
     *
     * @see java.io.File#separator
     * @see System#getProperty
     */
    public static final String FILE_SEPARATOR = File.separator;

    /**
     * The line separator String. This is the value of the System property <b>line.separator</b>.
     *
     * @see System#getProperty
     */
    public static final String LINE_SEPARATOR = lineSeparator();

    /**
     * The line separator as bytes.
     *
     * @see ByteConstants#LINE_SEPARATOR
     */
    public static final byte[] LINE_SEPARATOR_BYTES = TextCodec.stringToPlatformBytes(LINE_SEPARATOR);

    /**
     * The JDK name and version.
     */
    public static final String JDK_VERSION = jdkVersion();

    public static String lineSeparator() {
        // Falls back to CRLF when the property is absent.
        return System.getProperty("line.separator", "\r\n");
    }

    public static String jdkVersion() {
        String jdk = System.getProperty("java.version", "1.1");
        // Drops everything up to and including the first dot, so "1.8.0_292" gives "JDK8.0_292"
        // and "17.0.1" gives "JDK0.1". When there is no dot, indexOf returns -1, so the whole
        // string is kept.
        return "JDK" + jdk.substring(jdk.indexOf(".") + 1);
    }
}
