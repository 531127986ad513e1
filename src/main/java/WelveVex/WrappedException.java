/*
 * A DatabaseException built from a state and messages, or from another DatabaseException's state,
 * message and full message.
 */
package WelveVex;

class WrappedException extends DatabaseException {
	public WrappedException(String _sqlState, String _msg) {
		super(_sqlState, _msg);
	}
	public WrappedException(String _sqlState, String _msg1, String _msg2) {
		super(_sqlState, _msg1, _msg2);
	}
	public WrappedException(DatabaseException e) {
		super(e.getSqlState(), e.getMessage(), e.getFullMessage());
	}
}
