package WelveVex;

/**
 * Marker type: it adds no members to ProgressListener3.
 */
public interface ExtendedHandler extends ProgressListener3 {
}
