/*
 * Reads gzip data. readHeader parses and validates a member header, the BlockInputStream base
 * inflates the deflate data while updating a CRC-32, and onFinish checks the eight-byte footer
 * against that checksum. position counts the compressed bytes taken from the underlying stream.
 * For several members, resetHeader hands back the bytes the inflater read past the current member
 * so that readHeader can parse the next one. readTrailerCrc peeks at the last four bytes of the
 * raw input and then tries to return to where it was.
 */
package WelveVex;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

public class GzipInputStream extends BlockInputStream {
   /**
    * Footer length: a four-byte CRC-32 followed by a four-byte uncompressed size, both
    * little-endian.
    */
   private static int footerSize = 8;
   private String fileName = "";
   private String comment = "";
   /**
    * MTIME from the header, in seconds. getModifiedTime multiplies it by 1000, so 60 gives 60000
    * milliseconds.
    */
   private int modifiedSeconds = 0;
   /**
    * Stays -1 until readTrailerCrc succeeds.
    */
   private long trailerCrc = -1L;
   /**
    * The stream handed to the constructor. readTrailerCrc reads it directly, bypassing the
    * pushback buffer.
    */
   private InputStream rawInput = null;
   private long bytesRead = 0L;

   String getFileName() {
      return this.fileName;
   }

   String getComment() {
      return this.comment;
   }

   long getModifiedTime() {
      return (long)this.modifiedSeconds * 1000L;
   }

   /**
    * Drops the directory part of the file name read from the header.
    */
   void ignoreStoredPath() {
      // Takes the later of the last '/' and the last '\' so both separators work, turning
      // 'dir\a.txt' into 'a.txt'. With neither separator, the index is -1 and the name is kept
      // whole.
      int slash = Math.max(this.fileName.lastIndexOf('/'), this.fileName.lastIndexOf('\\'));
      this.fileName = this.fileName.substring(slash + 1);
   }

   /**
    * The compressed bytes read so far.
    */
   long getBytesRead() {
      return this.position;
   }

   /**
    * Whether the data of the current member has ended.
    */
   boolean isEof() {
      return this.finished;
   }

   /**
    * The decompressed size that the last four bytes of the stream (the trailer's size field) give.
    */
   long getSize() {
      this.readTrailerCrc();
      return this.getTrailerCrc();
   }

   /**
    * Reads the rest of the current member, so that its trailer is read and its CRC checked.
    */
   void finishMember() throws IOException {
      byte[] scratch = new byte[4096];
      // Loops until the member is marked finished or a read returns 0 or -1.
      while (!this.finished && this.read(scratch, 0, scratch.length) > 0) {
      }
   }

   private static PushbackInputStream asPushbackStream(InputStream stream, int bufferSize) {
      // Pushback support lets resetHeader return unread bytes. An existing PushbackInputStream is
      // reused as is, with its own buffer size.
      return stream instanceof PushbackInputStream ? (PushbackInputStream)stream : new PushbackInputStream(stream, bufferSize);
   }

   public GzipInputStream(InputStream input) throws IOException {
      // The pushback capacity of 4096 bounds how many leftover bytes resetHeader can unread;
      // unread throws IOException beyond it.
      super(asPushbackStream(input, 4096), new Inflater2(), 4096);
      this.rawInput = input;
      this.setCloseUnderlying(true);
   }

   private String readZeroTerminatedString(String charset) throws IOException {
      ByteBuilder3 bytes = new ByteBuilder3();
      int count = 0;
      int read;

      // Reads until a zero byte or end of stream, storing at most 500 bytes.
      while ((read = this.in.read()) > 0 && count++ < 500) {
         bytes.appendByte((byte)(read & 255));
      }

      // The terminating zero, or the end of stream, counts as one consumed byte.
      int consumed = count + (read > 0 ? 0 : 1);
      this.position += (long)consumed;
      // End of stream before the terminator, or a string of exactly 500 bytes, fails with 'File
      // name unreadable.'. This also applies when the comment is being read.
      if (read != -1 && count != 500) {
         // A null or empty charset uses StringUtil's default decoding; otherwise the named charset
         // is used.
         return StringUtil.isNullOrEmpty(charset) ? StringUtil.bytesToString(bytes.toByteArray()) : StringUtil.toStringCharset(bytes.toByteArray(), charset);
      } else {
         throw new SqlException(102, "File name unreadable.");
      }
   }

   public boolean hasMoreData() {
      try {
         // Counts the bytes held in the pushback buffer plus what the source reports. An
         // IOException reads as no data.
         return this.in.available() > 0;
      } catch (IOException e) {
         return false;
      }
   }

   long getTrailerCrc() {
      return this.trailerCrc;
   }

   // Reads the last four bytes of the underlying stream, then moves back to where it was.
   public void readTrailerCrc() {
      // Any exception is swallowed, leaving trailerCrc at its previous value.
      try {
         if (this.rawInput.markSupported()) {
            // A mark limit of available()+1 lets reset() come back after skipping to the end.
            this.rawInput.mark(this.rawInput.available() + 1);
         }

         // With 100 bytes available, it skips 96 and reads bytes 96 to 99 as a little-endian
         // value, masked to an unsigned 32-bit number.
         long toSkip = this.rawInput.available() - 4;
         long skipped = this.rawInput.skip(toSkip);
         if (Math.abs(skipped) == toSkip) {
            byte[] trailer = new byte[4];
            this.rawInput.read(trailer, 0, 4);
            this.trailerCrc = decodeLittleEndian(trailer, 0, 4);
            this.trailerCrc &= 4294967295L;
            if (this.rawInput.markSupported()) {
               this.rawInput.reset();
            } else {
               // Without mark support, it tries to move back by skipping a negative count.
               this.rawInput.skip(-skipped - 4L);
            }
         } else if (this.rawInput.markSupported()) {
            this.rawInput.reset();
         } else {
            this.rawInput.skip(-skipped);
         }

      } catch (Exception e) {
      }
   }

   public void readHeader(String charset) throws IOException {
      // The first three bytes must be 31, 139 and 8: the gzip ID bytes and the deflate method.
      if (this.in.read() != 31) {
         throw new SqlException(102, "The GZIP header is invalid.");
      } else if (this.in.read() != 139) {
         throw new SqlException(102, "The GZIP header is invalid.");
      } else if (this.in.read() != 8) {
         throw new SqlException(102, "The GZIP header is invalid.");
      } else {
         int flags = this.in.read();
         // Flag bits 5 to 7 (mask 224) are reserved and must be clear. The text flag (1) is
         // accepted and ignored.
         if ((flags & 224) != 0) {
            throw new SqlException(102, "The GZIP header is invalid.");
         } else {
            // Accounts for the ID, method and flag bytes just read with in.read().
            this.position += 4L;
            this.modifiedSeconds = this.readLittleEndianInt();
            // The extra-flags byte and the OS byte are read and discarded.
            this.readHeaderByte();
            this.readHeaderByte();
            if ((flags & 4) != 0) {
               int lowByte = this.in.read();
               ++this.position;
               if (lowByte == -1) {
                  throw new SqlException(102, "The GZIP header is invalid.");
               }

               int highByte = this.in.read();
               ++this.position;
               if (highByte == -1) {
                  throw new SqlException(102, "The GZIP header is invalid.");
               }

               // skip the extra field, whose length is stored little-endian
               byte[] extra = new byte[(lowByte & 255) + ((highByte & 255) << 8)];

               // A low byte of 16 and a high byte of 1 give 16 + 256 = 272 bytes to skip; the
               // array only supplies that count.
               for (int index = 0; index < extra.length; ++index) {
                  this.readHeaderByte();
               }
            }

            // Optional fields follow in gzip order: the name (flag 8), then the comment (flag 16),
            // then the two-byte header CRC (flag 2), which is skipped without being checked.
            if ((flags & 8) != 0) {
               this.fileName = this.readZeroTerminatedString(charset);
            }

            if ((flags & 16) != 0) {
               this.comment = this.readZeroTerminatedString(charset);
            }

            if ((flags & 2) != 0) {
               this.readHeaderByte();
               this.readHeaderByte();
            }

            // A fresh CRC-32 for this member's decompressed data, compared in onFinish.
            this.checksum = new Crc322();
         }
      }
   }

   /**
    * Call after a member ends and before readHeader for the next one. The bytes the inflater read
    * ahead are pushed back, position rolls back by the same count, and a new inflater starts
    * clean.
    */
   public void resetHeader() throws IOException {
      byte[] remaining = this.buffer.getRemainingBytes();
      ((PushbackInputStream)this.in).unread(remaining, 0, remaining.length);
      this.position -= (long)remaining.length;
      this.buffer = new Inflater2();
      // The next member is read from its header on.
      this.finished = false;
   }

   @Override
   protected void onFinish() throws IOException {
      // Reads the CRC-32 and then the size from the footer. Only the CRC is compared, against the
      // checksum of the data inflated so far, and a mismatch throws error 127.
      byte[] footer = this.readFooter(footerSize);
      long storedCrc = decodeLittleEndian(footer, 0, 4);
      storedCrc &= -1L;
      long storedSize = decodeLittleEndian(footer, 4, 4);
      storedSize &= 4294967295L;
      if (storedCrc != this.checksum.getValue()) {
         throw new SqlException(127, "The CRC-32 checksum is incorrect.");
      }
   }

   @Override
   public void close() throws IOException {
      if (!this.closed) {
         // A nonzero expectedChecksum that differs from the computed one throws before anything is
         // closed, so closed stays false.
         if (this.expectedChecksum != 0L && this.checksum != null && this.expectedChecksum != this.checksum.getValue()) {
            throw new SqlException(127, "The CRC checksum is incorrect.");
         } else {
            // The constructor sets closeUnderlying to true, so the pushback stream and the source
            // under it are closed.
            if (this.closeUnderlying) {
               this.in.close();
            }

            this.closed = true;
         }
      }
   }
}
