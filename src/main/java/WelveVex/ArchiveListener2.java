package WelveVex;

/**
 * Event listener
 * 
 */
public interface ArchiveListener2 extends ProgressListener3
{
}
