package WelveVex;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream that reads the files written by SplitFileOutputStream one after another: a run of
 * '?' in the name is replaced by the zero-padded file index 0, 1, 2... until a file is missing. A
 * name without '?' reads that one file.
 */
class NumberedFileInputStream extends InputStream {
   private InputStream in = null;
   private String fileNamePattern = "";
   private boolean numbered = false;
   private int sequence = 0;

   public NumberedFileInputStream(String fileNamePattern) throws SqlException {
      this.fileNamePattern = fileNamePattern;
      this.numbered = fileNamePattern.indexOf("?") > 0;
      String path = this.nextPath();
      if(!new File(path).exists() || !this.openFile(path)) {
         throw new SqlException(4, "Cannot open file \"" + path + "\".");
      }
   }

   /**
    * The number of files opened so far, the index the next file would have.
    */
   public int getSequence() {
      return this.sequence;
   }

   private String nextPath() {
      String path = this.fileNamePattern;
      if(this.numbered) {
         int position = path.indexOf("?");

         int digits;
         for(digits = 0; position < path.length() && path.charAt(position) == 63; ++position) {
            ++digits;
         }

         String number = "" + this.sequence;
         while(digits > number.length()) {
            number = "0" + number;
         }

         path = path.substring(0, position - digits) + number + path.substring(position);
      }

      return path;
   }

   private boolean openFile(String path) {
      try {
         if(this.in != null) {
            this.in.close();
         }
         this.in = new BufferedInputStream(new FileInputStream(path));
         ++this.sequence;
         return true;
      } catch (IOException e) {
         return false;
      }
   }

   /**
    * Moves on to the next numbered file; false when there is none.
    */
   private boolean nextFile() {
      if(!this.numbered) {
         return false;
      }

      String path = this.nextPath();
      return new File(path).exists() && this.openFile(path);
   }

   @Override
   public int read() throws IOException {
      int value;
      while((value = this.in.read()) < 0) {
         if(!this.nextFile()) {
            return -1;
         }
      }

      return value;
   }

   @Override
   public int read(byte[] data, int offset, int length) throws IOException {
      if(length == 0) {
         return 0;
      }

      int count;
      while((count = this.in.read(data, offset, length)) < 0) {
         if(!this.nextFile()) {
            return -1;
         }
      }

      return count;
   }

   /**
    * Only the bytes left in the current file.
    */
   @Override
   public int available() throws IOException {
      return this.in.available();
   }

   @Override
   public void close() throws IOException {
      this.in.close();
   }
}
