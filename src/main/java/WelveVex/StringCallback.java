package WelveVex;

/**
 * An internal, callback interface for receiving Strings.
 */
public interface StringCallback {
    /**
     * Receive a String object.  The callback implementation should respond
     * appropriately given the value parameter.
     */
    public void accept(String val);
}
