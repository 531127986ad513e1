package WelveVex;

/**
 * Holds the connection settings as text buffers plus numeric limits and timeouts. Zero or an empty
 * buffer is the reset state.
 */
public class ConnectionSettings2 implements Cloneable {

    /**
     * Each buffer is final in use: reset() clears it in place and never replaces it.
     */
    private TextBuffer hostName = new TextBuffer();

    private TextBuffer userName = new TextBuffer();

    private TextBuffer password = new TextBuffer();

    private TextBuffer database = new TextBuffer();

    private TextBuffer charset = new TextBuffer();

    private long timeoutMillis;

    private TextBuffer sslMode = new TextBuffer();

    private TextBuffer sessionVariables = new TextBuffer();

    private TextBuffer authPlugin = new TextBuffer();

    private int fetchSize;

    private int maxRows;

    private TextBuffer keyStore = new TextBuffer();

    private long connectTimeout;

    private long socketTimeout;

    public ConnectionSettings2() {
        // Zeroes the numbers and clears the buffers, so a new instance is the same as a reset one.
        reset();
    }

    /**
     * Reset all properties to the initial values.
     */
    public void reset() {
        // Only values are cleared here; no buffer object is replaced, so other references to the
        // buffers see the cleared state.
        timeoutMillis = 0;
        fetchSize = 0;
        maxRows = 0;
        connectTimeout = 0;
        socketTimeout = 0;
        hostName.clear();
        userName.clear();
        password.clear();
        database.clear();
        charset.clear();
        sslMode.clear();
        sessionVariables.clear();
        authPlugin.clear();
        keyStore.clear();
    }

    /**
     * Gets the host name property.
     *
     * @return The host name property.
     */
    public String getHostName() {
        return hostName.getText();
    }

    /**
     * Sets the host name property.
     *
     * @param value The host name property.
     */
    public void setHostName(String value) {
        hostName.setText(value);
    }

    /**
     * Gets the user name property.
     *
     * @return The user name property.
     */
    public String getUserName() {
        return userName.getText();
    }

    /**
     * Sets the user name property.
     *
     * @param value The user name property.
     */
    public void setUserName(String value) {
        userName.setText(value);
    }

    /**
     * Gets the password property.
     *
     * @return The password property.
     */
    public String getPassword() {
        return password.getText();
    }

    /**
     * Sets the password property.
     *
     * @param value The password property.
     */
    public void setPassword(String value) {
        // Stored as plain text in a buffer and returned as is by getPassword.
        password.setText(value);
    }

    /**
     * Gets the database property.
     *
     * @return The database property.
     */
    public String getDatabase() {
        return database.getText();
    }

    /**
     * Sets the database property.
     *
     * @param value The database property.
     */
    public void setDatabase(String value) {
        database.setText(value);
    }

    /**
     * Gets the charset property.
     *
     * @return The charset property.
     */
    public String getCharset() {
        return charset.getText();
    }

    /**
     * Sets the charset property.
     *
     * @param value The charset property.
     */
    public void setCharset(String value) {
        charset.setText(value);
    }

    /**
     * Gets the timeout millis property.
     *
     * @return The timeout millis property.
     */
    public long getTimeoutMillis() {
        return timeoutMillis;
    }

    /**
     * Sets the timeout millis property.
     *
     * @param value The timeout millis property.
     */
    public void setTimeoutMillis(long value) {
        timeoutMillis = value;
    }

    /**
     * Gets the ssl mode property.
     *
     * @return The ssl mode property.
     */
    public String getSslMode() {
        return sslMode.getText();
    }

    /**
     * Sets the ssl mode property.
     *
     * @param value The ssl mode property.
     */
    public void setSslMode(String value) {
        sslMode.setText(value);
    }

    /**
     * Gets the session variables property.
     *
     * @return The session variables property.
     */
    public String getSessionVariables() {
        return sessionVariables.getText();
    }

    /**
     * Sets the session variables property.
     *
     * @param value The session variables settings.
     */
    public void setSessionVariables(String value) {
        sessionVariables.setText(value);
    }

    /**
     * Gets the authentication plugin property.
     *
     * @return The authentication plugin property.
     */
    public String getAuthPlugin() {
        return authPlugin.getText();
    }

    /**
     * Sets the authentication plugin property.
     *
     * @param value The authentication plugin property.
     */
    public void setAuthPlugin(String value) {
        authPlugin.setText(value);
    }

    /**
     * Gets the fetch size property.
     *
     * @return The fetch size property.
     */
    public int getFetchSize() {
        return fetchSize;
    }

    /**
     * Sets the fetch size property.
     *
     * @param value The fetch size property.
     */
    public void setFetchSize(int value) {
        fetchSize = value;
    }

    /**
     * Gets the max rows property.
     *
     * @return The max rows property.
     */
    public int getMaxRows() {
        return maxRows;
    }

    /**
     * Sets the max rows property.
     *
     * @param value The max rows property.
     */
    public void setMaxRows(int value) {
        maxRows = value;
    }

    /**
     * Gets the key store property.
     *
     * @return The key store property.
     */
    public String getKeyStore() {
        return keyStore.getText();
    }

    /**
     * Sets the key store property.
     *
     * @param value The key store property.
     */
    public void setKeyStore(String value) {
        keyStore.setText(value);
    }

    /**
     * Gets the connect timeout property.
     *
     * @return The connect timeout property.
     */
    public long getConnectTimeout() {
        return connectTimeout;
    }

    /**
     * Sets the connect timeout property.
     *
     * @param value The connect timeout property.
     */
    public void setConnectTimeout(long value) {
        connectTimeout = value;
    }

    /**
     * Gets the socket timeout property.
     *
     * @return The socket timeout property.
     */
    public long getSocketTimeout() {
        return socketTimeout;
    }

    /**
     * Sets the socket timeout property.
     *
     * @param value The socket timeout property.
     */
    public void setSocketTimeout(long value) {
        socketTimeout = value;
    }

    /**
     * Creates a copy of this object and returns it.
     *
     * @return A copy of this object.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Each TextBuffer is copied, so setting text or reset() on one object leaves the other as is.
        ConnectionSettings2 copy = (ConnectionSettings2) super.clone();
        copy.hostName = RsaKey.copyOf(hostName);
        copy.userName = RsaKey.copyOf(userName);
        copy.password = RsaKey.copyOf(password);
        copy.database = RsaKey.copyOf(database);
        copy.charset = RsaKey.copyOf(charset);
        copy.sslMode = RsaKey.copyOf(sslMode);
        copy.sessionVariables = RsaKey.copyOf(sessionVariables);
        copy.authPlugin = RsaKey.copyOf(authPlugin);
        copy.keyStore = RsaKey.copyOf(keyStore);
        return copy;
    }
}
