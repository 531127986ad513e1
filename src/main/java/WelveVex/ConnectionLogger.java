/*
 * Turns remoting connection events into calls on the AbstractLogger it wraps, using the first
 * string argument as the connection key. Connect, disconnect, data-in and data-out events all call
 * touch. Connect and disconnect also write a formatted entry, and errors go to logError. A
 * rejected server certificate and an incoming connection request only produce debug messages.
 */
package WelveVex;

class ConnectionLogger implements RemotingEventListener
{
    public ConnectionLogger(AbstractLogger l) { logger = l; }

    @Override
    public void onConnected(String s, int i, String str) {
        // The false argument marks the connection as still open; only onDisconnected passes true.
        logger.touch(s, false);
        logger.log(s, i, "[{0}] Connected ({1})", new String[]{s, str});
    }
    
    @Override
    public void onDisconnected(String s, int i, String str) {
        logger.touch(s, true);
        logger.log(s, i, "[{0}] Disconnected ({1})", new String[]{s, str});
    }
    
    @Override
    public void onError(String s, int i, String str) {
        logger.logError(s, i, "[{0}] Error ({1})", new String[]{s, str});
    }

    @Override
    public void onServerCertificate(String s, byte[] ab, String s1, String s2, String s3, boolean[] flag) {
        // Keep the accept decision made by the underlying certificate validation.
        if (!flag[0]) {
            // Only reads flag[0] and never writes it, so the accept decision made earlier reaches
            // the caller unchanged.
            logger.logDebug(Messages2.format("Server certificate from {0} was not accepted.", new Object[]{s}));
        }
    }

    @Override
    public void onConnectionRequest(String s, int i, boolean[] flag) {
        logger.logDebug(Messages2.format("Incoming connection request from {0}:{1}.", new Object[]{s, i + ""}));
    }

    @Override
    public void onDataIn(String s, byte[] ab, int i, int j) {
        logger.touch(s, false);
    }
    
    @Override
    public void onDataOut(String s, byte[] ab, int i, int j) {
        logger.touch(s, false);
    }

    @Override
    public void onStatus(String s, int i, String s6, String s7) {
        // The entry is keyed by s7 rather than s, and the status code i is used both as the level
        // argument and as placeholder {0}.
        logger.log(s7, i, "statusCode {0}, {1}", new String[]{i + "", s6});
    }

    private AbstractLogger logger;

    @Override
    public void onLog(Object obj, String s) {
        // Casts obj to String, so any other object type throws ClassCastException; the message is
        // logged at level 0 with no added prefix.
        logger.log((String)obj, 0, "{0}", new String[]{s});
    }
}
