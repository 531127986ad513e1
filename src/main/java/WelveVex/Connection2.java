package WelveVex;

import java.util.List;

/**
 * A session (SessionContext) as the engine's catalog statements see it, with the type and
 * function registries they look names up in.
 */
public interface Connection2 extends SessionContext {

    /**
     * The table types the source reports: the types of tables (such as TABLE) as the key names,
     * the types of views (such as VIEW) as the value names.
     */
    ColumnNames getTableTypes();

    /**
     * The parameter columns of a stored procedure.
     */
    ColumnDescriptor[] getProcedureColumns(String catalog, String schema, String procedure) throws Exception;

    EventMonitor getEventMonitor();

    TypeRegistry getTypeRegistry();

    /**
     * Registers a function described by its info.
     */
    void registerFunction(FunctionInfo function);

    /**
     * Sets a connection property to a number.
     */
    default void setIntProperty(String name, int value) {
        try {
            setProperty(name, String.valueOf(value));
        } catch (Exception e) {
            logException(e, 1);
        }
    }
}
