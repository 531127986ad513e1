package WelveVex;

/**
 * An object that reports whether it is enabled.
 */
public interface Toggleable2 {
	/**
	 * Gets whether this object is enabled.
	 * @return Whether this object is enabled.
	 */
	boolean isEnabled();
}
