package WelveVex;

/**
 * Log of a connection or component. It is the ErrorSink under the name that the protocol clients,
 * tasks and statements use for it; a concrete log extends this class, so that it can be handed to
 * both.
 */
public abstract class Logger3 extends ErrorSink {
}
