package WelveVex;

import java.io.OutputStream;

/**
 * Sequential sink a coder writes its output into. It counts the bytes written and may be told the
 * size it is expected to reach.
 */
interface SinkStream
{
  public void write(byte[] b, int offset, int length);

  public void flush();

  public OutputStream getOutputStream();

  /**
   * The length of the data in the sink, normally the number of bytes written.
   */
  public long getLength();

  /**
   * The size the sink is expected to reach; 0 or less when unknown.
   */
  public long getSize();

  public void setSize(long size);

  /**
   * The CRC32 of the bytes written, or 0 when the sink keeps none.
   */
  public int getChecksum();
}
