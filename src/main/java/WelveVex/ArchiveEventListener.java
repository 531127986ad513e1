package WelveVex;

/**
 * Marker type of the Snappy component's listener; it adds no members to ProgressListener3.
 */
public interface ArchiveEventListener extends ProgressListener3
{
}
