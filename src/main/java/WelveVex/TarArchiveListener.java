package WelveVex;

/**
 * The events of the tar component (TarArchiveFacade), as its archive reports them: the data of an
 * entry (handleBlob), a file that already exists (handleNames), an error that may be ignored
 * (handleField), the start of an entry that may be skipped (handleFlags) and the end of an entry
 * (handleCode).
 */
public interface TarArchiveListener
{
   void handleBlob(byte[] data, String name, long bytesProcessed, int percentDone);

   void handleNames(String[] names, boolean[] overwrite);

   void handleField(String description, int errorCode, int index, String name, boolean[] ignore);

   void handleFlags(int index, boolean[] skip);

   void handleCode(int index);
}
