/*
 * Records one session: a connection handle, the owning user, an SQL string, a random UUID, an
 * event listener and the mutable closed and lastUsed fields. The two public constructors start it
 * open with lastUsed 0. copy and clone make a new object with the same values, including the id.
 */
package WelveVex;

import java.util.UUID;

public class SessionContext3 {

    public final String uniqueId;

    /**
     * 是否已经关闭
     */
    public boolean closed;

    /**
     * lastUsed
     */
    public long lastUsed;

    private final Object connectionHandle;

    public final String ownerName;
    public final String databaseName;
    public final DateTimeValue eventListener;

    public SessionContext3(BaseStatement2 statement, DateTimeValue eventListener) {
        // The handle is the statement itself, the owner its connection's user, and databaseName
        // receives the statement's query SQL.
        this(statement, statement.getConnection().getUser(), statement.query.getSql(), newUuid(), eventListener, false, 0L);
    }

    /**
     * Here the handle is the reader, and databaseName gets the SQL of its connection info's
     * session.
     */
    public SessionContext3(CdcReader connection, DateTimeValue eventListener) {
        this(connection, connection.getUserName(), connection.getConnectionInfo().getSession().getSql(), newUuid(), eventListener, false, 0L);
    }

    private SessionContext3(Object connectionHandle, String ownerName, String databaseName, String uniqueId, DateTimeValue eventListener, boolean closed, long lastUsed) {
        this.connectionHandle = connectionHandle;
        this.uniqueId = uniqueId;
        this.eventListener = eventListener;
        this.closed = closed;
        this.lastUsed = lastUsed;
        this.ownerName = ownerName;
        this.databaseName = databaseName;
    }

    public Object getConnectionHandle() {
        return connectionHandle;
    }

    public SessionContext3 copy() {
        // Keeps uniqueId, so only the public constructors draw a new UUID; closed and lastUsed are
        // copied as they are now and change independently afterwards.
        return new SessionContext3(this.connectionHandle, this.ownerName, this.databaseName, this.uniqueId, this.eventListener, this.closed, this.lastUsed);
    }

    private static String newUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * Delegates to copy, so the declared exception is never thrown.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return this.copy();
    }
}
