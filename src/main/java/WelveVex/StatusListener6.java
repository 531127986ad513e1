package WelveVex;

// Interface for reporting operation status
interface StatusListener6 {
	
	/**
	 * The text is an error when xIsError is set, otherwise a status message.
	 */
	void report(boolean xIsError, String xText);

}
