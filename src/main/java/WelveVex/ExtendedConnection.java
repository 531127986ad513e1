package WelveVex;

import java.util.Hashtable;

/**
 * A statement the engine built for a query (a CdcReader handle): its bound request, its
 * parameters, the processor chain that carries the statistics of the query, the table it reads,
 * and whether it is sent to the source as it is.
 */
public interface ExtendedConnection extends CdcReader, ConnectionHandle {

    /**
     * The settings of the connection the statement runs on.
     */
    ConnectionProperties getConnection();

    /**
     * Binds the request; same as setSession.
     */
    default void setRequest(DataMetadata request) {
        setSession(request);
    }

    ParamList getParameters();

    void setParameters(ParamList parameters);

    /**
     * The processor chain of the query, or null.
     */
    ProcessorChain getStats();

    void setStats(ProcessorChain stats);

    default boolean hasStats() {
        return getStats() != null;
    }

    /** Same as getStats. */
    default ProcessorChain getProcessorChain() {
        return getStats();
    }

    /** Same as setStats. */
    default void setMetadata(ProcessorChain stats) {
        setStats(stats);
    }

    /**
     * The table the statement reads, or null.
     */
    TableReference getTable();

    void setTable(TableReference table);

    /** Same as setTable. */
    default void setTableName(TableReference table) {
        setTable(table);
    }

    /** Same as getTable. */
    default TableReference getLastItem() {
        return getTable();
    }

    /**
     * Whether the statement is sent to the source as it is; same as isDirect.
     */
    default boolean isPassthrough() {
        return isDirect();
    }

    /**
     * Marks the statement to be sent to the source as it is, in the properties of its request.
     */
    default void setNativeQuery(boolean nativeQuery) {
        DataMetadata session = getSession();
        if (session == null) {
            return;
        }
        Hashtable<String, Object> properties = session.getProperties();
        if (properties == null) {
            properties = new Hashtable<String, Object>();
            session.setProperties(properties);
        }
        properties.put(DIRECT, Boolean.valueOf(nativeQuery));
    }
}
