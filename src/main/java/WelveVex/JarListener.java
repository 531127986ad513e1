package WelveVex;

/**
 * Marker type of the jar component's listener; it adds no members to ProgressListener3.
 */
public interface JarListener extends ProgressListener3
{
}
