package WelveVex;

/**
 * The listener of a SecureHttpClient: the events of its HttpCore, passed on as they come.
 */
public interface ProtocolListener5 extends HttpEventSink {
}
