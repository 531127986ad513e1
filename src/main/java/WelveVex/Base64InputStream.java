/*
 * Encodes the bytes of a wrapped input stream as Base64 text as they are read, so callers get
 * ASCII characters instead of raw bytes. Each fillBuffer call reads a chunk from the source,
 * encodes its whole three-byte groups into buffer, and carries the one or two spare bytes into
 * leftover for the next chunk. Those spare bytes are padded with '=' only once the source runs
 * dry. read() hands out buffer between fills, and lineLength carries across fills, so a CR LF pair
 * follows every 76 output characters across the whole stream.
 */
package WelveVex;

import java.io.IOException;
import java.io.InputStream;

class Base64InputStream extends InputStream {
   /**
    * Base64 alphabet, indexed by a 6-bit value from 0 to 63.
    */
   private static final char[] BASE64_CHARS = new char[64];

   /**
    * Holds one chunk of encoded output. 196608 input bytes give 262144 characters plus about 3450
    * CR LF pairs, roughly 269000 bytes in all, which fits in 327680.
    */
   private byte[] buffer = new byte[320 * 1024];

   /**
    * Index of the next byte read() returns; buffer is used up once this reaches bufferLimit.
    */
   private int bufferPos = 0;

   private int bufferLimit = 0;

   /**
    * Count of encoded characters on the current output line. It is kept across fills so wrapping
    * does not restart with each chunk.
    */
   private int lineLength = 0;

   private InputStream source = null;

   /**
    * Zero to two source bytes that did not complete a group in the last fill; they are placed
    * ahead of the next chunk.
    */
   private byte[] leftover = new byte[0];

   static {
      int i = 0;
      BASE64_CHARS[i++] = 'A'; 
      BASE64_CHARS[i++] = 'B'; 
      BASE64_CHARS[i++] = 'C'; 
      BASE64_CHARS[i++] = 'D'; 
      BASE64_CHARS[i++] = 'E'; 
      BASE64_CHARS[i++] = 'F'; 
      BASE64_CHARS[i++] = 'G'; 
      BASE64_CHARS[i++] = 'H'; 
      BASE64_CHARS[i++] = 'I'; 
      BASE64_CHARS[i++] = 'J'; 
      BASE64_CHARS[i++] = 'K'; 
      BASE64_CHARS[i++] = 'L'; 
      BASE64_CHARS[i++] = 'M'; 
      BASE64_CHARS[i++] = 'N'; 
      BASE64_CHARS[i++] = 'O'; 
      BASE64_CHARS[i++] = 'P'; 
      BASE64_CHARS[i++] = 'Q'; 
      BASE64_CHARS[i++] = 'R';
      BASE64_CHARS[i++] = 'S';
      BASE64_CHARS[i++] = 'T';
      BASE64_CHARS[i++] = 'U';
      BASE64_CHARS[i++] = 'V';
      BASE64_CHARS[i++] = 'W';
      BASE64_CHARS[i++] = 'X';
      BASE64_CHARS[i++] = 'Y';
      BASE64_CHARS[i++] = 'Z';
      BASE64_CHARS[i++] = 'a';
      BASE64_CHARS[i++] = 'b';
      BASE64_CHARS[i++] = 'c';
      BASE64_CHARS[i++] = 'd';
      BASE64_CHARS[i++] = 'e';
      BASE64_CHARS[i++] = 'f';
      BASE64_CHARS[i++] = 'g';
      BASE64_CHARS[i++] = 'h';
      BASE64_CHARS[i++] = 'i';
      BASE64_CHARS[i++] = 'j';
      BASE64_CHARS[i++] = 'k';
      BASE64_CHARS[i++] = 'l';
      BASE64_CHARS[i++] = 'm';
      BASE64_CHARS[i++] = 'n';
      BASE64_CHARS[i++] = 'o';
      BASE64_CHARS[i++] = 'p';
      BASE64_CHARS[i++] = 'q';
      BASE64_CHARS[i++] = 'r';
      BASE64_CHARS[i++] = 's';
      BASE64_CHARS[i++] = 't';
      BASE64_CHARS[i++] = 'u';
      BASE64_CHARS[i++] = 'v';
      BASE64_CHARS[i++] = 'w';
      BASE64_CHARS[i++] = 'x';
      BASE64_CHARS[i++] = 'y';
      BASE64_CHARS[i++] = 'z';
      BASE64_CHARS[i++] = '0';
      BASE64_CHARS[i++] = '1';
      BASE64_CHARS[i++] = '2';
      BASE64_CHARS[i++] = '3';
      BASE64_CHARS[i++] = '4';
      BASE64_CHARS[i++] = '5';
      BASE64_CHARS[i++] = '6';
      BASE64_CHARS[i++] = '7';
      BASE64_CHARS[i++] = '8';
      BASE64_CHARS[i++] = '9';
      BASE64_CHARS[i++] = '+';
      BASE64_CHARS[i] = '/';
   }   

   public Base64InputStream(InputStream in) {
     source = in;
   }
        

   /**
    * Copies one byte at a time through read(). Returns -1 only when the very first byte is already
    * at end of stream; otherwise returns how many bytes were copied, stopping early at end of
    * stream.
    */
   public int read(byte[] b, int off, int len) throws IOException {
      

      int ch = this.read();
      if (ch == -1) return -1;
      b[off] = (byte)ch;
      
      int i = 1;
      // An IOException after at least one byte is swallowed so the bytes already copied are still
      // reported; an exception on the first byte propagates.
      try {
         for (i = 1; i < len; i++) {
            ch = this.read();
            if (ch == -1) return i;
            b[off + i] = (byte)ch;
         }      
      } catch (IOException e) {
         /* return i */;
      }      
      return i;
   }

   public int read(byte[] b) throws IOException {
      return this.read(b, 0, b.length);
   }   


   public int read() throws IOException {

      // Refills only once every encoded byte has been handed out. A fill that produces nothing
      // means the source is exhausted.
      if (bufferPos >= bufferLimit) {
         fillBuffer();
         if (bufferLimit == 0) return -1;
      }

      // The alphabet characters are all ASCII, so they come back as non-negative values.
      return buffer[bufferPos++];
   }
   
   /**
    * Closing this stream closes the wrapped source.
    */
   public void close() throws IOException {
      source.close();
   }



   private void fillBuffer() throws IOException {

      // 196608 is a multiple of three (65536 groups), so a full chunk with no carried bytes
      // encodes completely.
      byte[] input = new byte[196608];
      System.arraycopy(leftover, 0, input, 0, leftover.length);

      // Reads in after the carried bytes so they keep their place ahead of the new data.
      int inputLength = source.read(input, leftover.length, 
         input.length - leftover.length);
      boolean endOfStream = inputLength < 0;
      if (inputLength < 0) inputLength = 0;   //error or end of stream        
      inputLength += leftover.length;
      // Keep reading until a full group is available or the source ends.
      while (!endOfStream && inputLength < 3) {
         int n = source.read(input, inputLength, input.length - inputLength);
         if (n < 0) endOfStream = true; else inputLength += n;
      }

      // The previous fill's output has been fully consumed, so both indexes restart at zero.
      bufferLimit = 0;
      bufferPos = bufferLimit;      

      //Process each three bytes in turn
      int nByteGroups = inputLength/3;
      // Bytes past the last whole group are held back. For example, 10 input bytes make 3 groups
      // and a 1-byte leftover.
      leftover = new byte [inputLength % 3];
      System.arraycopy(input, inputLength - leftover.length, leftover, 0, 
         leftover.length);

      for (int i = 0; i < nByteGroups; i++) {
         int offset = i * 3;
         // Splits each 24-bit group into four 6-bit indexes. For example, bytes 77, 97, 110 give
         // 19, 22, 5, 46, which encode as "TWFu". The masks undo sign extension of negative bytes.
         buffer[bufferLimit++] = (byte)BASE64_CHARS[(input[offset] >> 2) & 0x3f];
         buffer[bufferLimit++] = (byte)BASE64_CHARS[((input[offset] << 4) & 0x30) + ((input[offset + 1] >> 4) & 0xf)];
         buffer[bufferLimit++] = (byte)BASE64_CHARS[((input[offset + 1] << 2) & 0x3c) + ((input[offset + 2] >> 6) & 0x3)];
         buffer[bufferLimit++] = (byte)BASE64_CHARS[input[offset + 2] & 0x3f];
         
         //Line wrap after 76 encoded characters
         lineLength += 4;
         // 76 characters is 19 groups, and lineLength grows only in steps of 4, so the equality
         // test is reached exactly.
         if (lineLength == 76) {
            buffer[bufferLimit++] = Constants.CR[0];
            buffer[bufferLimit++] = Constants.LF[0];
            lineLength = 0;
         }
      }

      //Pad if needed
      if (inputLength < 3 && leftover.length > 0) {
         if (leftover.length == 1) {
            buffer[bufferLimit++] = 
               (byte)BASE64_CHARS[(leftover[0] >>> 2) & 0x3f];
            buffer[bufferLimit++] = 
               (byte)BASE64_CHARS[(leftover[0] << 4) & 0x30];
            buffer[bufferLimit++] = '=';
            buffer[bufferLimit++] = '=';
         } else if (leftover.length == 2) {
            buffer[bufferLimit++] = 
               (byte)BASE64_CHARS[(leftover[0] >>> 2) & 0x3f];
            buffer[bufferLimit++] = 
               (byte)BASE64_CHARS[((leftover[0] << 4) & 0x30) + ((leftover[1] >>> 4) & 0xf)];
            buffer[bufferLimit++] = 
               (byte)BASE64_CHARS[(leftover[1] << 2) & 0x3c];
            buffer[bufferLimit++] = '=';
         }
         
         // Cleared so the next fill starts empty. With the source at its end, that fill produces
         // no output and read() reports -1.
         leftover = new byte[0];
         
         //Line wrap after 76 encoded characters
         lineLength += 4;
         if (lineLength == 76) {
            buffer[bufferLimit++] = Constants.CR[0];
            buffer[bufferLimit++] = Constants.LF[0];
            lineLength = 0;
         }
      }
   }

}
