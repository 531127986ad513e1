package WelveVex;

/**
 * Marker interface for stream listeners.
 */
public interface Tagged extends StreamListener
{
}
