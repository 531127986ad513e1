package WelveVex;

/**
 * A handler that works for a connection: it is given the connection's settings once, answers
 * connector options for it, and can be reset. SchemaResolver configures the operations class of
 * an engine through it when the class is one.
 *
 * Setting the context stands under three names, init, setContext and configure; each answers
 * through init or setContext, so an implementation writes one of those two.
 */
public interface Evaluator {

    default void init(ConnectionProperties context) {
        setContext(context);
    }

    /** Same as init. */
    default void setContext(ConnectionProperties context) {
        init(context);
    }

    /** Same as init. */
    default void configure(ConnectionProperties context) {
        init(context);
    }

    ConnectionProperties getContext();

    /**
     * Forgets what the handler has looked up or cached, so it starts over.
     */
    void reset();

    /**
     * The value of a connector option as this handler sees it: by default, from its context.
     */
    default Object handleRequest(ConnectorProperty request) {
        return getContext().getOption(request);
    }
}
