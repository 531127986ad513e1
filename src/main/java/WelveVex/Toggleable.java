package WelveVex;

/**
 * Node extension that provides an enablement flag.
 */
interface Toggleable extends Cursor {

	/**
	 * Returns true if the node is enabled.
	 */
	public boolean isEnabled();

	/**
	 * Sets the node as enabled or disabled.
	 */
	public Toggleable setEnabled(boolean value);
}
