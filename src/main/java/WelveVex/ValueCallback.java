package WelveVex;

/** A functional interface for setting a <code>String</code> value at a given index.
 */
public interface ValueCallback {
	/**
	 * Receives the value to store at the given index.
	 */
	void accept(int index, String value);
}
