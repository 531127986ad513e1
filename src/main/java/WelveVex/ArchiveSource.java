/*
 * Declares byte-level read, write, skip and stream access to an archive source that also acts as a
 * PasswordProvider.
 */
package WelveVex;

import java.io.InputStream;

interface ArchiveSource extends PasswordProvider
{
  int readLength(int count);

  boolean isReadable();

  boolean isWritable();

  boolean isEmpty();

  void write(byte[] buffer, int offset, int count);

  void read(byte[] buffer, int offset, int count);

  InputStream openStream(int length);

  boolean hasMore(int length);

  int skip(int length);

}
