/*
 * Holds shared byte, char and string forms of carriage return, line feed, space, tab and colon,
 * plus values read from the running JVM. The line separator and JDK version are computed once
 * during class initialization by the static helpers. The line-separator bytes are derived from
 * that separator string through CodecUtil.
 */
package WelveVex;

import java.io.File;

/**
 * Provides constants for cross-platform support.
 */
public class PlatformConstants
{
    public static final byte [] EMPTY_BYTES = new byte[]{};
    public static final char [] EMPTY_CHARS = new char[]{};
    public static final String EMPTY_STRING = "";

    public static final char CR_CHAR = '\r';
    public static final char LF_CHAR = '\n';
    public static final char SPACE_CHAR = ' ';
    public static final char TAB_CHAR = '\t';
    public static final char COLON_CHAR = ':';

    public static final byte CR_BYTE = (byte) '\r';
    public static final byte LF_BYTE = (byte) '\n';
    public static final byte SPACE_BYTE = (byte) ' ';
    public static final byte TAB_BYTE = (byte) '\t';
    public static final byte COLON_BYTE = (byte) ':';

    public static final String CR_STRING = "\r";
    public static final String LF_STRING = "\n";
    public static final String COLON_STRING = ":";
    public static final String CRLF_STRING = "\r\n";

    public static final byte [] CR_BYTES = new byte [] { CR_BYTE };
    public static final byte [] LF_BYTES = new byte [] { LF_BYTE };
    public static final byte [] SPACE_BYTES = new byte [] { SPACE_BYTE };
    public static final byte [] TAB_BYTES = new byte [] { TAB_BYTE };
    public static final byte [] CRLF_BYTES = new byte [] { CR_BYTE, LF_BYTE };
    /**
     * A line end followed by an empty line, which marks a blank line in CRLF-delimited text.
     */
    public static final byte [] DOUBLE_CRLF_BYTES = new byte [] { CR_BYTE, LF_BYTE, CR_BYTE, LF_BYTE };

    /** Platform-specific file separator */
    public static final String FILE_SEPARATOR = File.separator;

    /** Platform-specific line separator */
    public static final String LINE_SEPARATOR = lineSeparator();

    /** Platform-specific line separator */
    public static final byte [] LINE_SEPARATOR_BYTES = CodecUtil.stringToBytes( LINE_SEPARATOR );

    /** Platform-specific JDK version string */
    public static final String JDK_VERSION = jdkVersion();

    public static String jdkVersion()
    {
        String result;

        // Falls back to 1.1 when the java.version property is absent, which yields JDK1.
        String rawJavaVersion = System.getProperty( "java.version", "1.1" );
        // Drops everything up to and including the first dot: 1.8.0_292 gives 8.0_292 and so
        // JDK8.0_292. A version with no dot is kept whole because indexOf returns -1 and the
        // substring starts at 0.
        rawJavaVersion = rawJavaVersion.substring( rawJavaVersion.indexOf( "." ) + 1 );
        result = "JDK" + rawJavaVersion;

        return( result );
    }

    public static String lineSeparator()
    {
        // Uses CRLF when the line.separator property is not set.
        return( System.getProperty( "line.separator", "\r\n" ) );
    }

    public static String platformName()
    {
        return( "Java" );
    }

}
