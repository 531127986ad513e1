package WelveVex;

/**
 * An interface enabling feature detection.
 */
public interface Capabilities {
    /**
     * Returns the supported capabilities.
     * @return the supported capabilities
     */
    String[] getNames();

    /**
     * Returns whether these capabilities are active.
     * @return the state of these capabilities
     */
    boolean isActive();
}
