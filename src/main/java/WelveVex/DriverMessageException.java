/*
 * A DatabaseException built from a message and an SQL state, both passed straight to its
 * constructor.
 */
package WelveVex;

class DriverMessageException extends DatabaseException {


		public DriverMessageException(String message, String sqlState) {
			super(message, sqlState);
		}

}
