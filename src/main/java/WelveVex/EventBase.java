package WelveVex;

/**
 * The common type of the sinks that receive a sender's notifications.
 */
public interface EventBase {
}
