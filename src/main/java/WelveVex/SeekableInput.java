/*
 * Input source allowing offset reads and reporting its current position and total length.
 */
package WelveVex;

import java.io.InputStream;

interface SeekableInput
{
  public int read(byte[] b, int offset, int length);

  public long getPosition();

  public long getLength();

  public InputStream getInputStream();
}
