package WelveVex;

/**
 * Receives the events of a MimeMessageBuilder: those of its AS3 sender (see SenderEvents).
 */
public interface SenderListener extends SenderEvents
{
}
