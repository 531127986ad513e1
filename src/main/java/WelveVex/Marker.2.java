package WelveVex;

/**
 * An interface for marker types.
 */
public interface Marker
{
}
