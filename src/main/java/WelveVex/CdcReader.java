package WelveVex;

import java.util.Hashtable;

/**
 * A prepared statement of a connection: the bound statement (its session) and the state of the
 * handle. Connections return it from prepareQuery and take it back to run and release it.
 *
 * The bound statement is read under several names (binding, request, metadata, command, context,
 * query); they all give the session. State that implementations do not keep themselves (its id,
 * warning and update count, the query timeout, fetch size, parameters, escape processing and
 * direct execution) travels with the bound statement, in its properties.
 */
public interface CdcReader {

    /** Property of the bound statement that holds the query timeout, in seconds. */
    String QUERY_TIMEOUT = "QueryTimeout";
    /** Property of the bound statement that holds the fetch size. */
    String FETCH_SIZE = "FetchSize";
    /** Property of the bound statement that tells whether escapes are processed. */
    String ESCAPE_PROCESSING = "EscapeProcessing";
    /** Property of the bound statement that holds the last warning of the statement. */
    String WARNING = "Warning";
    /** Property of the bound statement that holds the number of rows it changed. */
    String UPDATE_COUNT = "UpdateCount";
    /** Property of the bound statement that holds its parameter values. */
    String PARAMETERS = "Parameters";
    /** Property of the bound statement that asks for the statement to be sent as it is. */
    String DIRECT = "Direct";

    /**
     * The settings of the connection the statement runs on.
     */
    ConnectionProperties getOptions();

    /**
     * The settings of the connection, as the session context of the statement.
     */
    default ConnectionProperties getSessionContext() {
        return getOptions();
    }

    /**
     * A resolver of the scripts (schemas and operations) of the connection the statement runs on,
     * over its session context, as QueryContextImpl takes it.
     */
    default SchemaResolver getSchemaResolver() {
        return new SchemaResolver((SessionContext) getSessionContext(), null);
    }

    /**
     * A request for one page of the statement: it runs the target (a script name or a call) with
     * the given parameters over the store, and hands each response to the slot.
     */
    default PageIteratorProvider execute(RecordStore store, Object target, DataMetadata query, Hashtable parameters, PacketHandler slot) {
        return new PageIteratorProvider(getSchemaResolver(), store, target, parameters, query, slot);
    }

    /**
     * The user the connection logs in as: its User property.
     */
    default String getUserName() {
        ConnectionProperties options = getOptions();
        return options == null ? null : options.getProperty("user");
    }

    DataMetadata getSession();

    void setSession(DataMetadata session);

    /**
     * Releases what the statement holds on its connection.
     */
    void closeResources() throws Exception;

    void setClosed(boolean value);

    boolean isClosed();

    /**
     * The SQL text of the statement.
     */
    String getSql();

    /**
     * The id of the bound statement.
     */
    default String getId() {
        DataMetadata session = getSession();
        return session == null ? null : session.getId();
    }

    default boolean isOpen() {
        return !isClosed();
    }

    default ParamList getLastWarning() {
        Object value = getSetting(WARNING);
        return value instanceof ParamList ? (ParamList) value : null;
    }

    default void setWarning(ParamList warning) {
        putSetting(WARNING, warning);
    }

    /**
     * The number of rows the statement changed, or -1 when it has not changed any.
     */
    default int getUpdateCount() {
        Object value = getSetting(UPDATE_COUNT);
        return value instanceof Integer ? ((Integer) value).intValue() : -1;
    }

    default void setUpdateCount(int updateCount) {
        putSetting(UPDATE_COUNT, Integer.valueOf(updateCount));
    }

    default void close() throws Exception {
        closeResources();
        setClosed(true);
    }

    default DataMetadata getBinding() {
        return getSession();
    }

    default DataMetadata getRequest() {
        return getSession();
    }

    default DataMetadata getMetadata() {
        return getSession();
    }

    default DataMetadata getCommand() {
        return getSession();
    }

    default DataMetadata getContext() {
        return getSession();
    }

    default DataMetadata getQuery() {
        return getSession();
    }

    default DataMetadata getConnectionInfo() {
        return getSession();
    }

    default ParsedStatement getStatement() {
        DataMetadata session = getSession();
        return session == null ? null : session.getStatement();
    }

    default void setQuery(DataMetadata query) {
        setSession(query);
    }

    /**
     * Binds the statement; a plain Binding is taken over with its id, label and properties.
     */
    default void setBinding(Binding binding) {
        if (binding == null || binding instanceof DataMetadata) {
            setSession((DataMetadata) binding);
            return;
        }
        DataMetadata session = new DataMetadata(binding.getPayload(), binding.getType(), binding.getId(), binding.getLabel());
        session.setProperties(binding.getProperties());
        setSession(session);
    }

    /**
     * Binds the statement in place of the one bound before, keeping the settings held in the
     * properties of the earlier one.
     */
    default void addBinding(Binding binding) {
        DataMetadata previous = getSession();
        setBinding(binding);
        DataMetadata session = getSession();
        if (previous != null && previous.getProperties() != null && session != null) {
            Hashtable<String, Object> merged = new Hashtable<String, Object>(previous.getProperties());
            if (session.getProperties() != null)
                merged.putAll(session.getProperties());
            session.setProperties(merged);
        }
    }

    private Object getSetting(String name) {
        DataMetadata session = getSession();
        Hashtable<String, Object> properties = session == null ? null : session.getProperties();
        return properties == null ? null : properties.get(name);
    }

    private void putSetting(String name, Object value) {
        DataMetadata session = getSession();
        if (session == null)
            return;
        Hashtable<String, Object> properties = session.getProperties();
        if (properties == null) {
            properties = new Hashtable<String, Object>();
            session.setProperties(properties);
        }
        if (value == null)
            properties.remove(name);
        else
            properties.put(name, value);
    }

    default int getQueryTimeout() {
        Object value = getSetting(QUERY_TIMEOUT);
        return value instanceof Integer ? ((Integer) value).intValue() : 0;
    }

    default int getTimeout() {
        return getQueryTimeout();
    }

    default void setQueryTimeout(int timeout) {
        putSetting(QUERY_TIMEOUT, Integer.valueOf(timeout));
    }

    default void setParameters(ParamList parameters) {
        putSetting(PARAMETERS, parameters);
    }

    default ParamList getParameters() {
        Object value = getSetting(PARAMETERS);
        return value instanceof ParamList ? (ParamList) value : null;
    }

    default void setFetchSize(int fetchSize) {
        putSetting(FETCH_SIZE, Integer.valueOf(fetchSize));
    }

    default void setEscapeProcessing(boolean enable) {
        putSetting(ESCAPE_PROCESSING, Boolean.valueOf(enable));
    }

    default boolean isEscapeProcessing() {
        Object value = getSetting(ESCAPE_PROCESSING);
        return !(value instanceof Boolean) || ((Boolean) value).booleanValue();
    }

    default boolean isDirect() {
        Object value = getSetting(DIRECT);
        return value instanceof Boolean && ((Boolean) value).booleanValue();
    }
}
