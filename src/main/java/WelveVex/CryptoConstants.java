package WelveVex;

/**
 * The base of the crypto and XML components: the byte and text constants they share, the global
 * FIPS flags, and the settings every such component answers (UseFIPSCompliantAPI and
 * UseInternalSecurityAPI) before the settings of BaseControl.
 *
 * A setting reaches a component through BaseControl.config and handleProperty(PropertyRequest);
 * here it is handed on to getConfigValue, applyOption and then configure, so a component overrides the one it
 * uses and hands the names it does not know to the super method.
 */
public class CryptoConstants extends BaseControl {
    /** A line feed alone. */
    public static final byte[] LF = { 10 };
    public static final char[] EMPTY_CHARS = new char[0];
    /** The initial bytes of a key store that has not been loaded. */
    public static final byte[] defaultBytes = new byte[0];
    /** The coder properties of a compression method that has none. */
    public static final byte[] DEFAULT_PROPERTIES = new byte[0];
    /** The result of a decryption whose algorithm is not known: no bytes. */
    public static final byte[] NO_RESULT = new byte[0];
    /** The blank line that ends the headers of a MIME entity. */
    public static final byte[] HEADER_END = { 13, 10, 13, 10 };
    public static final byte[] HEADER_END_MARKER = HEADER_END;
    public static final byte[] HEADER_TERMINATOR = HEADER_END;
    /** The line break that ends each header line. */
    public static final byte[] HEADER_SEPARATOR = { 13, 10 };
    public static final String LINE_BREAK = "\r\n";
    /** Ends the content of the last MIME part before its closing boundary. */
    public static final String CONTENT_END = "\r\n";
    /** True when MD5 digests of old messages may not be made; they are allowed. */
    public static final boolean LEGACY_MD5_DISABLED = false;

    /** Set by the UseFIPSCompliantAPI setting of any component: FIPS engines only. */
    public static boolean useFips = false;
    public static boolean fipsEnabled = false;
    /** When set, AES uses the alternate provider in every component (see PgpUtil). */
    public static boolean useAltAesProvider = false;

    protected static final byte[] emptyBytes = new byte[0];

    /** The object the component was created for; the same as context. */
    protected final Object owner;
    /** Guards the state a component shares between a parse and a render. */
    protected final Object syncRoot = new Object();
    protected boolean useFipsCompliantApi = false;
    /** 1 when the internal security API is used, 0 when the platform's is. */
    protected int useInternalSecurityApi = 0;
    private String encoding = "utf-8";
    private Exception pendingException = null;
    private boolean resetFlag = false;

    public CryptoConstants(Object context) {
        super(context);
        this.owner = context;
    }

    /**
     * Compares two texts without regard to case; see compareText.
     */
    protected static int compareIgnoreCase(String a, String b) {
        return compareText(a, b);
    }

    /**
     * The length of a text; 0 for null.
     */
    protected static int stringLength(String text) {
        return text == null ? 0 : text.length();
    }

    protected void setUseInternalSecurityApi(boolean use) {
        useInternalSecurityApi = use ? 1 : 0;
    }

    /**
     * Set when the component has been restored to its defaults.
     */
    protected void setResetFlag(boolean reset) {
        resetFlag = reset;
    }

    /**
     * True when the component has been restored to its defaults and no operation is pending.
     */
    protected boolean isReady() {
        return resetFlag && !isPending();
    }

    @Override
    protected String handleProperty(PropertyRequest request) {
        return getConfigValue(request);
    }

    protected String getConfigValue(PropertyRequest request) {
        return applyOption(request);
    }

    protected String applyOption(PropertyRequest request) {
        return configure(request);
    }

    /**
     * The crypto settings; any other name goes on to the settings of BaseControl.
     */
    protected String configure(PropertyRequest request) {
        if (request.matchesName("UseFIPSCompliantAPI")) {
            if (request.isValueless()) {
                return String.valueOf(useFipsCompliantApi);
            }
            useFipsCompliantApi = request.getBooleanValue();
            useFips = useFipsCompliantApi;
            fipsEnabled = useFipsCompliantApi;
        } else if (request.matchesName("UseInternalSecurityAPI") || request.matchesName("UseManagedSecurityAPI")) {
            if (request.isValueless()) {
                return String.valueOf(useInternalSecurityApi != 0);
            }
            setUseInternalSecurityApi(request.getBooleanValue());
        } else {
            return super.handleProperty(request);
        }
        return "";
    }

    @Override
    protected void setEncoding(String encoding) {
        super.setEncoding(encoding);
        this.encoding = encoding;
    }

    public String getEncoding() {
        return encoding;
    }

    /**
     * Receives a status message of the component; a component with a listener overrides it.
     */
    public void onStatus(int code, String message) {
        super.notifyListener(code, message);
    }

    @Override
    public void notifyListener(int code, String message) {
        onStatus(code, message);
    }

    /**
     * Reports an error that does not stop the component. The base hands it to notifyListener.
     */
    public void reportError(int code, String description) {
        notifyListener(code, description);
    }

    /**
     * Keeps an exception raised in an event handler until the component's own loop can throw it;
     * null forgets it.
     */
    protected void setPendingException(Exception ex) {
        pendingException = ex;
    }

    /**
     * Throws the kept exception, if any, and forgets it.
     */
    protected void throwPendingException() throws ApiException {
        Exception ex = pendingException;
        if (ex == null) {
            return;
        }
        pendingException = null;
        if (ex instanceof ApiException) {
            throw (ApiException) ex;
        }
        throw new ApiException(ex, 0, ApiException.getMessageText(ex));
    }
}
