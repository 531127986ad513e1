package WelveVex;

import java.io.InputStream;

/**
 * Reads a TempFileStream through the InputStream interface; reads share the store's file pointer.
 */
class AdapterInputStream extends InputStream
{
 private TempFileStream store;

 public AdapterInputStream(TempFileStream store)
 {
  this.store = store;
 }

 @Override
 public int read()
 {
  return this.store.readByte();
 }

 @Override
 public int read(byte[] buffer, int offset, int count)
 {
  if (count == 0)
   return 0;
  int n = this.store.read(buffer, offset, count);
  // The store reports the end of data as -1 or 0 bytes; the stream always reports -1.
  return n > 0 ? n : -1;
 }
}
