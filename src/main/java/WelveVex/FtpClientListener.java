package WelveVex;

/**
 * Receives the events of an FtpClientFacade (an FTP client): the client's ResultListener6 and
 * ByteSink3 callbacks, one method each, with the same values.
 */
public interface FtpClientListener {
    /** A message of the server (onServerMessage). */
    void writeText(String message, int code, String file);

    /** A directory entry (onResultStart): its listing line, name, directory flag, size and time. */
    void writeRecord(String columns, String size, boolean header, long updates, String message);

    /** Data of a transfer (onRowData): the direction, bytes so far, percent done and the bytes. */
    void writeRaw(int status, long index, int recordIndex, byte[] data);

    /** A certificate to check (writeEntry). */
    void writeBinary(byte[] data, String first, String second, String third, boolean[] flags);

    /** A status text (writeHeader). */
    void writeString(String text);

    /** A transfer ended (onEof). */
    void writeCode(int rowNum);

    /** A message of the client with its code (onStatus). */
    void writeCodeText(int code, String msg);

    /** A command sent or a reply received (onErrorPacket). */
    void writeIdText(int code, String msg);

    /** A transfer started (onOkPacket). */
    void writeId(int ret);
}
