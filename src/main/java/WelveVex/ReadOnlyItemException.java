/*
 * A DatabaseException with a fixed state code and a not-modifiable message.
 */
package WelveVex;

class ReadOnlyItemException extends DatabaseException {
	public ReadOnlyItemException() {
		super("rsb:item", "This item cannot be modified.");
	}
}
