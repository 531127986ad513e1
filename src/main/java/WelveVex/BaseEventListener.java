package WelveVex;

/**
 * The common type of the listeners a file transfer client reports its events to.
 */
public interface BaseEventListener
{
}
