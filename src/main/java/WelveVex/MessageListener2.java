package WelveVex;

/**
 * A MessageListener listens for progress messages during a given operation.
 * <p/>
 */
interface MessageListener2 {

	/**
	 * Called when progress needs to be reported.
	 * 
	 * @param addMode The mode flag of the operation.
	 * @param message The progress message.
	 */
    void report(boolean addMode, String message);
}
