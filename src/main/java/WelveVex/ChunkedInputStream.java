/*
 * Presents the records listed in session.pending as one continuous stream, taking each record's
 * bytes from its own stream or from one the archive opens. Bytes are fed through a CRC as they are
 * read. When a record ends, its checksum, closed flag and byte count are written back into its
 * central-directory record. openNext and closeCurrent both move the shared chunk index, and read
 * drives them.
 */
package WelveVex;

import java.io.IOException;
import java.io.InputStream;

class ChunkedInputStream extends InputStream implements SeekableInput {
  private InputStream current = null;
  private TableState session = null;
  private CentralDirectoryList centralDirectory = null;
  private ArchiveSource archive = null;
  private long position = 0;	// count of bytes read
  private long length = 0;	// count of bytes read from closed chunks
  private boolean open = false;
  private int chunk = 0;	// index of stream chunk being read
  private byte[] oneByte = new byte[1];	// standard 1-byte buffer
  private Crc32 check = new Crc32();
  private long count = 0;	// count of bytes read from current chunk
  private long segment = 0;	// length of current chunk

  public ChunkedInputStream(TableState log, CentralDirectoryList list, ArchiveSource near) {
    this.archive = near;
    this.session = log;
    this.centralDirectory = list;
  }  

  //Override

  @Override
  public int read() throws IOException {
    // Masking with 0xFF returns byte values 128 to 255 as positive ints, which keeps -1 free to
    // mean end of data.
    int n = read(oneByte, 0, 1);
    return n > 0 ? oneByte[0] & 0xFF : -1;
  }

  /**
   * Returns bytes from only one chunk per call, capped by both length and what remains of that
   * chunk; returns -1 when length is zero or no chunks are left. For example, with segment 10,
   * count 7 and length 5, block is cut to 3, and reaching count 10 closes the chunk before 3 is
   * returned.
   */
  @Override
  public int read(byte[] buffer, int start, int length) {
    int result = -1;
    while (length > 0 && chunk < session.pending.size()) {
      if (!open) {
        openNext();
      } else if (current == null) break;
      else {
        int byteCount = 0;
        long block = segment - count;
        if (block > length) block = length;
        try {
          byteCount = current.read(buffer, start, (int) block);
          if (byteCount > 0) {
            check.update(buffer, start, byteCount);
            count += byteCount;
            position += byteCount;
          }
        } catch (IOException e) {
          throw new ApiException(e);
        }
        // A zero or negative read also ends the chunk, so the loop moves on to the next record.
        if (byteCount <= 0 || count>=segment) closeCurrent();
        if (byteCount>0) {
          result = byteCount;
          archive.read(buffer, start, result);
          break;
        }
      }
    }
    return result;
  }

  /**
   * Each call advances chunk, even when no stream was open.
   */
  private void closeCurrent() {
    length += count;
    if (current != null) {
      try {
        open = false;
        current.close();
        current = null;
        if (chunk>=0 && chunk<session.pending.size()) {
          CentralDirectoryRecord rec = centralDirectory.get(session.pending.getValue(chunk));
          rec.flags = check.getValue();
          rec.closed = true;
          rec.length = count;
        }
      } catch (IOException e) {
        throw new ApiException(e);
      }
    }
    chunk++;
    segment = 0;
    count = 0;
  }

  @Override
  public long getPosition() {
    return position;
  }

  @Override
  public long getLength() {
    return length;
  }

  @Override
  public InputStream getInputStream() {
    return this;
  }

  @Override
  public void close() {
    closeCurrent();
  }

  //Custom

  private void openNext() {
    check.reset();
    count = 0;
    segment = 0;
    // Records that have no stream and that the archive cannot open are skipped. If none remain,
    // open stays false and read's loop stops because chunk has reached the list size.
    while (chunk < session.pending.size()) {
      CentralDirectoryRecord line = centralDirectory.get(session.pending.getValue(chunk));
      if (line.stream != null) current = line.stream;
      else current = archive.openStream(line.count); 
      if (current != null) {
        open = true;
        segment = line.length;
        break;
      } else chunk++;
    }
  }
}
