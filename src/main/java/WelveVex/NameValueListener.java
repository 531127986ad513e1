package WelveVex;

/**
 * Receives one call per name/value pair.
 */
interface NameValueListener {
    /**
     * Called with a name/value pair.
     */
    void onNameValue(String name, String value);
 
}
