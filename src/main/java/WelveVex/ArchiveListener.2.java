package WelveVex;

/**
 * Event listener
 * 
 */
public interface ArchiveListener extends ProgressListener3
{
}
