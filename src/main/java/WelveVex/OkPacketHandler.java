package WelveVex;

/**
 * Receives the fields of a MySQL OK packet.
 */
public class OkPacketHandler extends BaseFlags {
    private int affectedRows;
    private int insertId;
    private short serverStatus;
    private short warningCount;
    private String message;

    public void onOk(int affectedRows, int insertId, short serverStatus, short warningCount, String message) {
        this.affectedRows = affectedRows;
        this.insertId = insertId;
        this.serverStatus = serverStatus;
        this.warningCount = warningCount;
        this.message = message;
    }

    public int getAffectedRows() {
        return affectedRows;
    }

    public int getInsertId() {
        return insertId;
    }

    public long getLastInsertId() {
        return insertId;
    }

    public short getServerStatus() {
        return serverStatus;
    }

    public short getWarningCount() {
        return warningCount;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Tests a bit of the server status, such as 8 (SERVER_MORE_RESULTS_EXISTS).
     */
    public boolean hasFlag(short flag) {
        return (serverStatus & flag) != 0;
    }
}
