package cdata.jdbc.mysql;

import WelveVex.LogicalConnection;
import WelveVex.SqlErrors;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

/**
 * An object that provides hooks for connection pool management.
 * A PooledConnection object represents a physical connection to a data source.
 * The connection can be recycled rather than being closed when an application is done with it,
 * thus reducing the number of connections that need to be made.
 */
public class MySQLPooledConnection implements PooledConnection {
	
	/**
	 * Event codes read by fireEvent; any other value notifies no one.
	 */
	protected static final int EVENT_CONNECTION_CLOSED	= 1;
	protected static final int EVENT_CONNECTION_ERROR	= 2;	
	/**
	 * A Vector with explicit locking on itself guards add, remove, clear and iteration together.
	 */
	private   final Vector<ConnectionEventListener> listeners = new Vector<ConnectionEventListener>();
	private   Connection physicalConnection;
	private	  Connection logicalConnection;
	
	MySQLPooledConnection(Connection connection) throws SQLException {
		this.physicalConnection = connection;
		this.logicalConnection = null;
	}
	
	@Override
	public Connection getConnection() throws SQLException {
		if (physicalConnection == null) {
			// Reports the error to listeners but does not stop; a logical wrapper is still built
			// around the null connection.
			fireEvent(EVENT_CONNECTION_ERROR, new Exception("Invalid physical connection."));
		}
		// One logical connection is cached and handed out on every call until it is closed; then
		// the pool gets a new one over the same physical connection.
		if (logicalConnection == null || logicalConnection.isClosed()) {
			logicalConnection = new LogicalConnection(physicalConnection, this);
		}
		return logicalConnection;
	}
		
	@Override
	public void addConnectionEventListener(ConnectionEventListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}
	
	@Override
	public void close() throws SQLException {
		synchronized (this) {
			if (null != logicalConnection) {
				// The logical handle is closed before the physical connection it wraps; both
				// references are cleared, so a second close() does nothing.
				logicalConnection.close();
				logicalConnection = null;
			}
			if(null != physicalConnection) {
				physicalConnection.close();
				physicalConnection = null;
			}
		}
		synchronized (listeners) { 
			// Listeners are dropped after closing, so no further events reach them.
			listeners.clear();
		}
	}
	
	@Override
	public void removeConnectionEventListener(ConnectionEventListener listener) {
		synchronized (listeners) { 
			listeners.remove(listener);
		}
	}
	
	@Override
	public void addStatementEventListener(StatementEventListener listener) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void removeStatementEventListener(StatementEventListener listener) {
		throw new UnsupportedOperationException("Not supported yet.");
	}
	
	/**
	 * Notifies the registered listeners of a connection event.
	 */		
    public void fireEvent(int eventType, Exception exception) {
		synchronized (listeners) {
			for (int i = 0; i < listeners.size(); i++) {
				ConnectionEventListener item = listeners.elementAt(i);
				if (item != null) {
					// A new event is built for each listener; null entries are skipped.
					ConnectionEvent eventObj = new ConnectionEvent(this, SqlErrors.toSqlException(exception));
					switch(eventType) {
						case EVENT_CONNECTION_CLOSED: {
							item.connectionClosed(eventObj);
							break;
						}
						case EVENT_CONNECTION_ERROR: {
							item.connectionErrorOccurred(eventObj);
							break;
						}
						default:
							break;
					}
				}
			}
		}
	}
	
}
