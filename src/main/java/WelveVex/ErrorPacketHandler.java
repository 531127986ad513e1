package WelveVex;

/**
 * Receives the fields of a MySQL ERR packet.
 */
public class ErrorPacketHandler extends BaseFlags {
    private int errorCode;
    private String marker = "";
    private String sqlState = "";
    private String message = "";

    public void onError(short errorCode, String marker, String sqlState, String message) {
        // The code is an unsigned 2-byte value on the wire.
        this.errorCode = errorCode & 0xffff;
        this.marker = marker;
        this.sqlState = sqlState;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getSqlState() {
        return sqlState;
    }

    public String getMessage() {
        return message;
    }

    public String getErrorMessage() {
        return message;
    }

    /**
     * The message with the SQL state in front, as "[state] message"; just the message when the
     * server sent no state.
     */
    public String getFullMessage() {
        if (sqlState == null || sqlState.length() == 0) {
            return message;
        }
        return "[" + sqlState + "] " + message;
    }
}
