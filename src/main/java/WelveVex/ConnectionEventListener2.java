/*
 * Callback interface for connection events: received messages, quads, payloads and pairs,
 * connection and server details, error codes, session openings and notices. Sizes, ids and lengths
 * arrive as strings, and the declarations fix no call order.
 */
package WelveVex;

public interface ConnectionEventListener2
{

    public void onMessageReceived(String _name, String _size, String _id, boolean _sessionData, String _length);

    public void onQuadReceived(String _name, String _size, String _id, String _length);

    public void onConnectionInfo(String _rdbms, String _rdbmsVersion,
            String _driver, String _driverVersion, String _maxLob);

    public void onServerInfo(String _serverVersion,
                             String _serverHost, String _serverDB,
                             String _serverTimestamp, int _connectionId);

    public void onErrorCode(int _code, String _message);

    public void onSessionOpened(String _string, int _int1, int _int2,
                             String _string2, String _string3, String _string4,
                             String _string5, int _int3, String _string6);

    /**
     * _more is an array, so the callee can change its elements and the caller can read them
     * afterward.
     */
    public void onPayloadReceived(byte[] _bin,
								  String _name, String _length,
								  String _id, boolean _more[]);

    public void onNotice(String _notice);

    public void onPairReceived(String _name, String _value);
}
