package WelveVex;

/**
 * The events the client facades hand on to their user. Each facade fires its own group below;
 * a listener implements every method and answers the ones of the facade it is set on. Array
 * arguments (cancel, accept, flags) are outputs: setting their first element answers the event.
 */
public interface ClientListener
{
    // ---- MessagingClient: messages, packets and certificates of the messaging engine

    void onMessage(int recipientId, String messageId);

    void onRecord(String direction, int command, String data);

    void onStatus(int code, String message);

    void onStatus(String description);

    void onNotice(int code, String comment);

    void onDetail(int messageId, String recipient, String comment);

    void onPosition(int maximum, int position, int minimum, int step);

    void onPacket(int packetType, String sender, int id, byte[] data, boolean binary, boolean encrypted);

    void onPacketChunk(int packetType, String recipient, int id, byte[] data, boolean binary, boolean encrypted);

    void onFlush();

    void onCertificate(byte[] encoded, String subject, String serial, String users, boolean[] cancel);

    void onRange(String name, int position, int maximum);

    void onCount(String name, int count);

    // ---- SecureMailClient: the secure mail client

    void writeTagged(int id, String text);

    void writeNamed(int reason, String text);

    void writeCode(int code);

    void writeValue(int percent, String text);

    void writePair(String name, String value);

    void writeFlags(String name, boolean[] flags);

    void writeRow(String to, String from, String subject, String date, String messageId, boolean webHookUsed);

    void writeBlob(byte[] raw, String subject, String sender, String messageId, boolean[] flags);

    void writeText(String text);

    void writeCount(int count);

    void writeRecord(int kind, long streamId, int length, byte[] raw);

    // ---- SoapRequestFacade: the HTTP/SOAP request

    void onConnected(int statusCode, String description);

    void onConnectionStatus(String connectionEvent, int statusCode, String description);

    void onDisconnected(int statusCode, String description);

    void onStartTransfer(int direction);

    void onTransfer(int direction, long bytesTransferred, int percentDone);

    void onEndTransfer(int direction);

    void onError(int errorCode, String description);

    void onHeader(String field, String value);

    void onLog(int logLevel, String message, String logType);

    void onRedirect(String location, boolean[] accept);

    void onSetCookie(String name, String value, String expires, String domain, String path, boolean secure);

    void onSslServerAuthentication(byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept);

    void onSslStatus(String message);

    void onStatus(String httpVersion, int statusCode, String description);

    // ---- SettingsFacade: the file transfer session

    void sendLevel(int value);

    void sendMessage(int code, String value);

    void handleFlags(int level, int eventId, boolean[] abort);

    void handlePair(String name, String value);

    void sendEntry(int eventId, String data, String description);

    void onSegment(String name, String value, int eventId, String data, String description, String message);

    void sendRange(int eventId, long current, long maximum, int percent);

    void onElement(String directory, String title, String name, int action, String type, String mode, long size, String owner, String group, String date, boolean hidden, String tag);

    void onKeyEvent(byte[] key, String elementId, String sourceId, String description, boolean[] abort);

    void setTitle(String value);

    void sendSize(int value);

    void sendData(int eventId, long current, int offset, byte[] value);

    // ---- HttpOfflineTestPlayer: a recorded HTTP exchange played back to the component

    void onCount(int step);

    void onColumnLabel(int code, String description);

    void onNamedIndex(String httpVersion, int statusCode, String description);

    void setHeader(String name, String value);

    void addCookie(String name, String value, String expires, String domain, String path, boolean secure);

    void onData(int index, int size, int kind, byte[] data);

    void onDataEnd(int index);
}
