package WelveVex;

/**
 * What a session reports its events to (Connection2.getEventMonitor). The tree only hands it on
 * and calls no member of it, so it has none; a session without one returns null.
 */
public interface EventMonitor
{
}
