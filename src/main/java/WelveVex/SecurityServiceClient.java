package WelveVex;

/**
 * Stand-in for the remote security service client that CryptoUtil.fetchResponse asks for signature
 * data (an outside service, not rebuilt here). It keeps the mode, connection arguments and target it
 * is given, makes no network call, and refuses to hand out signature data.
 */
class SecurityServiceClient {
    private final Object owner;
    private final Object lock;
    private int mode;
    private int type;
    private String url;
    private String contextId;
    private String requestId;
    private String options;
    private String target;

    public SecurityServiceClient(Object owner, Object lock) {
        this.owner = owner;
        this.lock = lock;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void connect(int type, String url, String contextId, String requestId) {
        connect(type, url, contextId, requestId, null);
    }

    public void connect(int type, String url, String contextId, String requestId, String options) {
        this.type = type;
        this.url = url;
        this.contextId = contextId;
        this.requestId = requestId;
        this.options = options;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void reset() {
    }

    public byte[] getSignatureData() throws DatabaseException {
        throw new DatabaseException("08001", "The security service at '" + url + "' is not available.");
    }
}
