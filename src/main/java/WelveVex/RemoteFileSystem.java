/*
 * Contract for working with files named by remote path strings. It covers opening input and output
 * streams, renaming, deleting, creating directories, reading a file as text and getting its size.
 * Each operation may fail with IOException or DatabaseException.
 */
package WelveVex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface RemoteFileSystem {
  public InputStream openInputStream(String str, String rem, boolean b)
      throws IOException, DatabaseException;

  public OutputStream openOutputStream(String rem, String str, boolean b)
      throws IOException, DatabaseException;

  public void rename(String remname, String newRemname)
      throws IOException, DatabaseException;

  public void delete2(String rem)
      throws IOException, DatabaseException;

  public void makeDirectory(String rem)
      throws IOException, DatabaseException;

  public String readText(String rem) throws IOException, DatabaseException;

  public long getSize(String rem) throws IOException, DatabaseException;
}
