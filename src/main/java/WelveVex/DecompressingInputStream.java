package WelveVex;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads through one of two readers picked by mode: 0 uses CompressionReader (raw Snappy data),
 * and any other value uses SnappyInputStream (the Snappy framing format).
 */
public class DecompressingInputStream extends InputStream {

   private InputStream source = null;
   private int mode = 0;
   private CompressionReader plainReader = null;
   private SnappyInputStream gzipReader = null;
   private boolean closeSource = false;

   public DecompressingInputStream(InputStream in, int mode) {
      this.source = in;
      this.mode = mode;
      if(this.mode == 0) {
         this.plainReader = new CompressionReader(this.source);
      } else {
         this.gzipReader = new SnappyInputStream(this.source);
      }

   }

   @Override
   public int read() throws IOException {
      return this.mode == 0?this.plainReader.read():this.gzipReader.read();
   }

   @Override
   public int read(byte[] buffer, int offset, int length) throws IOException {
      return this.mode == 0?this.plainReader.read(buffer, offset, length):this.gzipReader.read(buffer, offset, length);
   }

   public void restart() throws IOException {
      if(this.mode == 0) {
         this.plainReader.restart();
      } else {
         this.gzipReader.restart();
      }

   }

   /**
    * Starts the next stream of the source: mode 0 reads its length preamble, any other mode checks
    * its identifier frame.
    */
   public void readHeader() throws IOException {
      this.restart();
      if(this.mode == 0) {
         this.plainReader.readPreamble();
      } else {
         this.gzipReader.checkIdentifier();
      }

   }

   /**
    * The uncompressed size from the preamble; the framing format does not carry one, so 0 (not
    * known) is returned for it.
    */
   public long getTotalSize() {
      return this.mode == 0?this.plainReader.getUncompressedLength():0L;
   }

   public long remaining() throws IOException {
      // For mode 0 the reader's own count is used; otherwise this is only the source's available()
      // estimate.
      return this.mode == 0?this.plainReader.remaining():this.source.available();
   }

   public void setCloseSource(boolean closeSource) {
      this.closeSource = closeSource;
      if(this.mode == 0) {
         this.plainReader.setCloseSource(closeSource);
      } else {
         this.gzipReader.setCloseUnderlying(closeSource);
      }

   }

   /**
    * The readers are never closed here. The source is closed only after setCloseSource(true), and
    * an IOException is rethrown unchecked.
    */
   @Override
   public void close() {
      if(this.closeSource) {
         try {
            this.source.close();
         } catch (IOException ex) {
            throw new SqlException(ex);
         }
      }

   }
}
