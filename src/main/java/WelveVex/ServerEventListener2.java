/*
 * Callback interface for server events, codes, messages, flags, key-value pairs, ranges, column
 * details, data, text, status and packets. The declarations fix no behaviour; implementations
 * supply it.
 */
package WelveVex;

public interface ServerEventListener2 {
    void onEvent(String port, String capabilities, String compression, int securityMode, String user, String collation);

    void onCode(int code);

    void onMessage(int code, String statusMessage);

    void onFlags(int state, int socketType, boolean[] pingInterval);

    void onPair(String key, String value);

    void onTriple(int code, String nativeError, String statusMessage);

    void onRange(int columnIndex, long rowIndex, long rowCount, int originalRowCount);

    void onDetail(String columnCount, String columnName, String encoding, String value, int size, String schema, String table, long defaultValue, String autoIncrement, boolean nullable);

    void onData(byte[] data, String table, String value2, String origValue, boolean[] arg1);

    void onText(String text);

    void onStatus(int columnIndex);

    /**
     * Takes the same parameter shape as MessageSink.packet: an int, a long, an int and a byte
     * array.
     */
    void onPacket(int packetSize, long packetId, int sequenceId, byte[] payload);
}
