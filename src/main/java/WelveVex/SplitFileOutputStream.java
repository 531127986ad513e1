/*
 * Writes a byte stream across a series of files, opening the next file as soon as the current one
 * holds splitSize bytes. The file name comes from a pattern whose first run of '?' is replaced by
 * a zero-padded index. A splitSize of 0 or less keeps everything in one file. openFile closes the
 * previous file, resets the byte count, and refuses an existing file unless overwrite is set.
 * flush and close act on the current file only.
 */
package WelveVex;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class SplitFileOutputStream extends OutputStream {
   OutputStream out = null;
   private boolean overwrite = false;
   private String fileNamePattern = "";
   private long splitSize = 0L;
   private long bytesWritten = 0L;
   /**
    * The number for the next file; after file n opens it is n+1, so getFileIndex gives how many
    * numbered files were opened.
    */
   private int fileIndex = 0;

   public SplitFileOutputStream(String fileNamePattern, long splitSize, boolean overwrite) throws SqlException {
      this.splitSize = splitSize;
      this.fileNamePattern = fileNamePattern;
      this.overwrite = overwrite;
      this.openFile(fileNamePattern);
   }

   private void openFile(String path) throws SqlException {
      try {
         // The previous file must be closed before out is replaced, or its buffered bytes would
         // never reach disk.
         if(this.out != null) {
            this.out.close();
         }
      } catch (IOException e) {
         throw new SqlException(304, "Error closing file \"" + path + "\".");
      }

      this.bytesWritten = 0L;
      // A run of '?' in the pattern is replaced by the zero-padded file index
      if(this.splitSize > 0L && path.indexOf("?") >= 0) {
         int position = path.indexOf("?");

         int digits;
         // 63 is the char code of '?'; the loop counts the run's length and leaves position just
         // past it.
         for(digits = 0; position < path.length() && path.charAt(position) == 63; ++position) {
            ++digits;
         }

         String number = "" + this.fileIndex;

         while(digits > number.length()) {
            number = "0" + number;
         }

         path = path.substring(0, position - digits) + number + path.substring(position);
         ++this.fileIndex;
      }

      boolean exists = new File(path).exists();
      // An existing file fails with error 8 unless overwrite is set; a file that cannot be created
      // fails with error 3.
      if(this.overwrite || !exists) {
         try {
            this.out = new BufferedOutputStream(new FileOutputStream(path));
         } catch (IOException e) {
            throw new SqlException(3, "Cannot create file \"" + path + "\".");
         }
      } else {
         throw new SqlException(8, "File \"" + path + "\" exists and Overwrite is set to false.");
      }
   }

   @Override
   public void write(byte[] data) throws IOException {
      this.write(data, 0, data.length);
   }

   @Override
   public void write(byte[] data, int offset, int length) throws IOException {
      if(data == null) {
         throw new NullPointerException();
      } else if(offset < 0 || offset > data.length || length < 0 || offset + length > data.length || offset + length < 0) {
         throw new IndexOutOfBoundsException();
      } else if(length != 0) {
         while(length > 0) {
            int chunk = length;
            if(this.splitSize > 0L) {
               // Each chunk fills the current file at most to its limit. With splitSize 100,
               // bytesWritten 70 and length 50, 30 bytes go to this file and 20 to the next.
               chunk = (int)Math.min((long)length, this.splitSize - this.bytesWritten);
            }

            this.out.write(data, offset, chunk);
            offset += chunk;
            length -= chunk;
            this.bytesWritten += (long)chunk;
            // A full file triggers opening the next one immediately, before any further byte
            // arrives.
            if(this.splitSize > 0L && this.bytesWritten >= this.splitSize) {
               this.openFile(this.fileNamePattern);
            }
         }

      }
   }

   @Override
   public void flush() throws IOException {
      this.out.flush();
   }

   @Override
   public void close() throws IOException {
      this.out.close();
   }

   @Override
   public void write(int value) throws SqlException {
      // Unlike the array write, the single-byte write switches files just before writing, when the
      // previous byte filled the file.
      if(this.splitSize > 0L && this.bytesWritten >= this.splitSize) {
         this.openFile(this.fileNamePattern);
      }

      try {
         this.out.write(value);
      } catch (IOException e) {
         throw new SqlException(3, "Cannot create file \"" + this.fileNamePattern + "\".");
      }

      ++this.bytesWritten;
   }

   public int getFileIndex() {
      return this.fileIndex;
   }
}
