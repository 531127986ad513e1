package WelveVex;

/**
 * Marker type that adds nothing to ProgressListener3.
 */
public interface ExtendedHandler extends ProgressListener3
{
}
