package WelveVex;

/**
 * Receives the events of an As3SenderFacade: those of its AS3 sender (see SenderEvents).
 */
public interface SenderListener extends SenderEvents
{
}
