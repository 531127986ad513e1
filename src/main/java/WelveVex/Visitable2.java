/*
 * Declares an accept method taking a RecordStore, which may throw DatabaseException, and a
 * String-returning describe method.
 */
package WelveVex;

public interface Visitable2 {
	void accept(RecordStore visitor) throws DatabaseException;
	String describe();
}
