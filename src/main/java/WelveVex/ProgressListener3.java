/*
 * Declares file data, file list, file entry, flag and count callbacks whose signatures match the
 * ones FileSet implements.
 */
package WelveVex;

public interface ProgressListener3
{
   public void onFileData(byte[] buffer, String name, long fileSize, int lastModified);
   
   public void onFileList(String[] names, boolean[] types);
   
   public void onFileEntry(String name, int limit, int lastModified, String encoding, boolean[] types);
   
   public void onFlags(int count, boolean[] flags);
   
   public void onCount(int count);
}
