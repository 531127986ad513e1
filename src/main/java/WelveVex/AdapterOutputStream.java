package WelveVex;

import java.io.OutputStream;

/**
 * Writes to a TempFileStream through the OutputStream interface.
 */
class AdapterOutputStream extends OutputStream
{
 private TempFileStream store;

 public AdapterOutputStream(TempFileStream store)
 {
  this.store = store;
 }

 @Override
 public void write(int b)
 {
  this.store.writeByte(b);
 }

 @Override
 public void write(byte[] buffer, int offset, int count)
 {
  this.store.write(buffer, offset, count);
 }

 @Override
 public void flush()
 {
  this.store.flush();
 }
}
