/*
 * Holds the state and utilities shared by a session: the sync lock, a charset setting, error
 * slots, and platform-security and FIPS switches. The static initializer fills the line-ending
 * byte constants and turns platform security off on a Dalvik VM. The constructor must receive a
 * non-null lock, because setError and throwPending synchronize on it. A caller typically records
 * an error with setError or setPendingError, and a later throwPending rethrows it and clears it.
 * applyProperty routes named configuration entries to these setters, or reads the current value
 * back as a string. Subclasses override the empty hooks onStateChanged, onFlagChanged and onError.
 */
package WelveVex;

import java.io.File;
import java.util.Locale;

public class AbstractSession2 {
    /**
     * Set only by the static initializer, from the java.vm.name system property.
     */
    private static boolean android = false;
    public static final int ERR_NONE = 0;
    public static final int ERR_INVALID_REQUEST = 508;
    public static final int ERR_NULL_ARGUMENT = 201;
    public static final int ERR_NULL_SYNC = 202;
    public static final int ERR_RESPONSE_TOO_LARGE = 285;
    public static final int ERR_MOVED = 301;
    public static final int ERR_SEE_OTHER = 303;
    public static final int ERR_NOT_MODIFIED = 304;
    public static final int ERR_USE_PROXY = 305;
    public static final int ERR_TEMP_REDIRECT = 306;
    public static final int ERR_NOT_IMPLEMENTED = 699;
    public static final int ERR_DB_UNAVAILABLE = 700;
    public static final int ERR_CLOSED = 702;
    public static final int NO_VALUE = -1;
    protected static final int DEFAULT_BUFFER_SIZE = 65536;
    protected static final int MAX_PACKET_SIZE = 1048576;
    protected static final int MAX_BLOB_SIZE = 262144;
    protected static final int DEFAULT_READ_BUFFER = 65536;
    protected static final int SMALL_BUFFER_SIZE = 16384;
    public static final byte[] EMPTY_BYTES = new byte[0];
    public static final char[] EMPTY_CHARS = new char[0];
    public static final String EMPTY_STRING = "";
    public static final int CR = 13;
    public static final int LF = 10;
    public static final String CR_STRING = "\r";
    public static final String LF_STRING = "\n";
    public static final String CRLF_STRING = "\r\n";
    public static final String COLON = ":";
    public static final int MODE_SIMPLE = 1;
    public static final int MODE_EXTENDED = 2;
    public static final int MODE_FULL = 3;
    public static final int KIND_NONE = 0;
    public static final int KIND_SINGLE = 1;
    public static final int KIND_DOUBLE = 2;
    public static final int KIND_TRIPLE = 3;
    public static final int LEVEL_NONE = 0;
    public static final int LEVEL_LOW = 1;
    public static final int LEVEL_MEDIUM = 2;
    public static final int LEVEL_HIGH = 3;
    public static final int DEFAULT_FLAGS = 0;
    /**
     * These four arrays start zeroed and are filled with CR and LF bytes in the static initializer
     * below.
     */
    public static final byte[] CR_BYTES = new byte[1];
    public static final byte[] LF_BYTES = new byte[1];
    public static final byte[] CRLF_BYTES = new byte[2];
    public static final byte[] DOUBLE_CRLF_BYTES = new byte[4];
    public boolean connected = false;
    /**
     * Carries both the charset name and the size value that setMaxSize and the charsetmode
     * property read and write.
     */
    protected CharsetConfig buffer = new CharsetConfig(false);
    /**
     * Holds the first error recorded by setError; later errors are dropped until it is cleared or
     * thrown.
     */
    protected ErrorCodeException error = null;
    /**
     * A second slot that throwPending throws only when error is empty; unlike error it is written
     * without taking the lock.
     */
    protected ErrorCodeException pendingError = null;
    protected boolean finished = false;
    protected Object syncLock = null;
    protected boolean platformOverride = false;
    public static final String LINE_SEPARATOR = System.getProperty("line.separator", "\r\n");
    public static final byte[] LINE_SEPARATOR_BYTES = CodecUtil.stringToBytes(LINE_SEPARATOR);
    public static final String FILE_SEPARATOR = File.separator;
    /**
     * Shared by every session in the JVM, so a change made through one session affects all of
     * them.
     */
    public static boolean USE_PLATFORM_SECURITY = true;
    public static boolean USE_FIPS = false;

    static {
        CR_BYTES[0] = 13;
        LF_BYTES[0] = 10;
        CRLF_BYTES[0] = 13;
        CRLF_BYTES[1] = 10;
        DOUBLE_CRLF_BYTES[0] = 13;
        DOUBLE_CRLF_BYTES[1] = 10;
        DOUBLE_CRLF_BYTES[2] = 13;
        DOUBLE_CRLF_BYTES[3] = 10;
        // The property may be missing, hence the null check; only a case-insensitive "Dalvik"
        // counts as Android.
        String property = System.getProperty("java.vm.name");
        if (property != null && property.equalsIgnoreCase("Dalvik")) {
            android = true;
            USE_PLATFORM_SECURITY = false;
        }
    }

    public static boolean isAndroid() {
        return android;
    }

    /**
     * Enabling on Android throws ERR_CLOSED and leaves the flag unchanged; disabling is accepted
     * on any platform.
     */
    public static void setUsePlatformSecurity(boolean enabled) {
        if (enabled) {
            String str = "The 'UsePlatformSecurityAPI' functionality is unavailable in current platform.";
            if (isAndroid()) {
                throw new ErrorCodeException(ERR_CLOSED, str);
            }
        }
        USE_PLATFORM_SECURITY = enabled;
    }

    public void setPlatformOverride(boolean override) {
        this.platformOverride = override;
    }

    public boolean usesPlatformSecurity() {
        // True when overridden, or when platform security is enabled on a non-Android VM.
        return this.platformOverride || (USE_PLATFORM_SECURITY && !isAndroid());
    }

    /**
     * The lock has to be set first, since a null argument must fail before anything else runs; the
     * size then starts at 1 for a Japanese default locale and at 0 otherwise.
     */
    protected AbstractSession2(Object obj) {
        setSyncLock(obj);
        setMaxSize(getDefaultLocaleMode());
    }

    /**
     * The first call passes true to the hook and every later call passes false; the finally block
     * marks the session finished even when the hook throws.
     */
    public void flip() {
        try {
            onStateChanged(!this.finished);
        } finally {
            this.finished = true;
        }
    }

    public void onStateChanged(boolean value) {
    }

    public Object getSyncLock() {
        return this.syncLock;
    }

    public void setSyncLock(Object obj) {
        if (obj == null) {
            throw new ErrorCodeException(ERR_NULL_SYNC, "Synchronization object cannot be null.");
        }
        this.syncLock = obj;
    }

    /**
     * Matches only the exact locales Locale.JAPAN (ja_JP) and Locale.JAPANESE (ja), so a variant
     * such as ja_JP with an extension returns 0.
     */
    protected int getDefaultLocaleMode() {
        Locale defaultLocale = Locale.getDefault();
        if (defaultLocale.equals(Locale.JAPAN) || defaultLocale.equals(Locale.JAPANESE)) {
            return 1;
        }
        return 0;
    }

    public void onFlagChanged(boolean value) throws ErrorCodeException {
    }

    public boolean supportsCancel() {
        return false;
    }

    public void setMaxSize(int i) {
        this.buffer.setSize(i);
    }

    public int getMaxSize() {
        return this.buffer.getSize();
    }

    public void setCharset(String str) {
        this.buffer.setCharsetName(str);
    }

    public String getCharset() {
        return this.buffer.getCharsetName();
    }

    /**
     * A null argument clears the stored error; a non-ErrorCodeException is wrapped so that
     * getError and throwPending always see an ErrorCodeException.
     */
    public void setError(Exception exc) {
        synchronized (this.syncLock) {
            if (exc == null) {
                this.error = null;
            } else if (this.error == null) {
                this.error = exc instanceof ErrorCodeException ? (ErrorCodeException) exc : new ErrorCodeException(exc);
            }
        }
    }

    protected ErrorCodeException getError() {
        return this.error;
    }

    /**
     * Throws at most one error per call and clears the slot it threw through finally, so a second
     * call throws the pending error, or nothing.
     */
    protected void throwPending() throws ErrorCodeException {
        synchronized (this.syncLock) {
            if (this.error != null) {
                try {
                    throw this.error;
                } finally {
                    this.error = null;
                }
            } else if (this.pendingError != null) {
                try {
                    throw this.pendingError;
                } finally {
                    this.pendingError = null;
                }
            }
        }
    }

    public void setPendingError(ErrorCodeException errorCodeException) {
        this.pendingError = errorCodeException;
    }

    /**
     * An entry with no value reads the current setting back as a string; an entry with a value
     * applies it and returns the empty string. UseInternalSecurityAPI and UseManagedSecurityAPI
     * are the inverse of UsePlatformSecurityAPI, so true for either of them disables platform
     * security. The charsetmode entry reads and writes the same value as getMaxSize and
     * setMaxSize.
     */
    protected String applyProperty(PropertyEntry propertyEntry) throws ErrorCodeException {
        if (propertyEntry.nameMatches("UsePlatformSecurityAPI")) {
            if (propertyEntry.isNoValue()) {
                return USE_PLATFORM_SECURITY + "";
            }
            setUsePlatformSecurity(propertyEntry.getBooleanValue());
        } else if (propertyEntry.nameMatches("UseInternalSecurityAPI") || propertyEntry.nameMatches("UseManagedSecurityAPI")) {
            if (propertyEntry.isNoValue()) {
                return (!USE_PLATFORM_SECURITY) + "";
            }
            setUsePlatformSecurity(!propertyEntry.getBooleanValue());
        } else if (propertyEntry.nameMatches("UseFIPSCompliantAPI")) {
            if (propertyEntry.isNoValue()) {
                return USE_FIPS + "";
            }
            // USE_FIPS is static, so this setting reaches every session.
            USE_FIPS = propertyEntry.getBooleanValue();
        } else if (propertyEntry.nameMatches("CryptoProvider")) {
            if (propertyEntry.isNoValue()) {
                return EMPTY_STRING;
            }
        } else if (propertyEntry.nameMatches("charset") || propertyEntry.nameMatches("encoding")) {
            if (propertyEntry.isNoValue()) {
                return getCharset();
            }
            setCharset(propertyEntry.getRawValue());
        } else if (propertyEntry.nameMatches("charsetmode")) {
            if (propertyEntry.isNoValue()) {
                return getMaxSize() + "";
            }
            setMaxSize(propertyEntry.getIntValue());
        } else {
            throw new ErrorCodeException(ERR_NULL_SYNC, "Unknown config property name \"" + propertyEntry.getName() + "\".");
        }
        return EMPTY_STRING;
    }

    public String getProperty(String str) throws ErrorCodeException {
        // Wraps the bare name in an entry; when that entry reports no value, applyProperty returns
        // the current value instead of changing it.
        return applyProperty(new PropertyEntry(str));
    }

    /**
     * A null argument is reported as code 0 with the message OK.
     */
    public void handleError(ErrorCodeException errorCodeException) {
        if (errorCodeException != null) {
            onError(errorCodeException.getCode(), errorCodeException.getMessage());
        } else {
            onError(0, "OK");
        }
    }

    public void onError(int i, String str) {
    }

    public int length2(String str) {
        return str.length();
    }

    public int compareStrings(String str, String str2) {
        return str.compareTo(str2);
    }

    public int compareStringsIgnoreCase(String str, String str2) {
        // Lowercasing uses the default locale, so results can differ between locales for
        // characters such as dotted and dotless i.
        return compareStrings(str.toLowerCase(), str2.toLowerCase());
    }

    /**
     * Each string is cut to at most i characters after lowercasing, then compared. For example
     * ("Hello", "HELP", 3) compares "hel" with "hel" and returns 0.
     */
    public int compareIgnoreCasePrefix(String str, String str2, int i) {
        int min = Math.min(str.length(), i);
        int min2 = Math.min(str2.length(), i);
        return compareStrings(CodecUtil.substringRange(str.toLowerCase(), 0, min), CodecUtil.substringRange(str2.toLowerCase(), 0, min2));
    }

    public int comparePrefix(String str, String str2, int i) {
        int min = Math.min(str.length(), i);
        int min2 = Math.min(str2.length(), i);
        return compareStrings(CodecUtil.substringRange(str, 0, min), CodecUtil.substringRange(str2, 0, min2));
    }

    /**
     * A leading '+' is skipped and a leading '-' is kept; any text after the first run of digits
     * is ignored. For example "-42abc" gives i=1 and end=3, i then drops back to 0, and the range
     * "-42" parses to -42. "+7" parses "7". Null, empty, a sign with no digits, or an out-of-range
     * number all return 0.
     */
    public int parseLeadingInt(String str) {
        if (str == null || str.length() == 0) {
            return 0;
        }
        int i = 0;
        if ('-' == str.charAt(0)) {
            i++;
        } else if ('+' == str.charAt(0)) {
            i++;
        }
        int end = i;
        while (end < str.length() && str.charAt(end) >= '0' && str.charAt(end) <= '9') {
            end++;
        }
        try {
            // keep the minus sign in the parsed range
            if ('-' == str.charAt(0)) {
                i--;
            }
            return Integer.parseInt(CodecUtil.substringRange(str, i, end));
        } catch (Exception e) {
            return 0;
        }
    }

    public int parseIntValue(String str) {
        return parseLeadingInt(str);
    }

    /**
     * Encodes true as "1" and false as "0", not as "true" or "false".
     */
    public static String boolToString(boolean value) {
        return value ? "1" : "0";
    }

    public static String intToString(int i) {
        return i + "";
    }

    public static String stringOf(String str) {
        return str;
    }
}
