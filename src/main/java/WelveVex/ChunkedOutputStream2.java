/*
 * Splits one byte stream across a series of segments. layout.pending gives the order, and each
 * position maps to a record in segmentIndex whose length fixes how many bytes that segment takes.
 * Each segment gets its own output from segmentStreamFactory and a freshly reset digest. When a
 * segment is full, its digest value goes back through setChunkSize and the next non-empty segment
 * is opened. Zero-length segments are opened and closed with no data, so each of them still gets a
 * digest value reported.
 */
package WelveVex;

import java.io.IOException;
import java.io.OutputStream;

class ChunkedOutputStream2
  extends OutputStream
  implements SinkStream
{
  private StreamChannel segmentStreamFactory = null;
  private TableState layout = null;
  private CentralDirectoryList segmentIndex = null;
  private Crc32 digest = new Crc32();
  private long limit = 0L;
  private int segmentNumber = 0;
  private long segmentBytes = 0L;
  /**
   * Counts bytes across all segments and is not reset by close, so getLength keeps the running
   * total.
   */
  private long totalBytes = 0L;
  private boolean inSegment = false;
  private long segmentLength = 0L;
  private OutputStream segmentStream = null;
  
  public ChunkedOutputStream2(TableState layout, CentralDirectoryList index, StreamChannel segmentStreamFactory) {
    this.segmentStreamFactory = segmentStreamFactory;
    this.layout = layout;
    this.segmentIndex = index;
  }

  
  @Override
  public void write(int b) throws IOException {
    // A segment is opened lazily on the first byte after the previous one closed, with any
    // zero-length segments skipped first.
    if (!this.inSegment) {
      skipEmptySegments();
      openSegment();
    } 
    
    if (this.segmentStream != null) {
      this.segmentStream.write(b);
    }
    this.digest.updateByte(b);
    
    this.segmentBytes++;
    this.totalBytes++;
    if (this.segmentBytes == this.segmentLength) {
      closeSegment();
      skipEmptySegments();
    } 
  }

  
  @Override
  public void write(byte[] buf, int off, int len) {
    // Example with segment lengths 3, 0, 5 and a 6-byte call: segment 0 opens, takes 3 bytes and
    // closes. skipEmptySegments then opens and closes the empty segment 1. Segment 2 opens, takes
    // the last 3 bytes and stays open with 2 bytes to go.
    while (len != 0) {
      // Once every pending segment is filled, the loop stops and the rest of buf is not written
      // anywhere.
      if (this.segmentNumber >= this.layout.pending.size()) {
        break;
      }
      if (this.inSegment) {
        long remaining = this.segmentLength - this.segmentBytes;
        // A slice never crosses a segment boundary, and the int cast holds because writeLen is at
        // most len.
        long writeLen = (len < remaining) ? len : remaining;
        
        if (this.segmentStream != null) {
          try {
            this.segmentStream.write(buf, off, (int)writeLen);
          } catch (IOException e) {
            throw new SqlException(e);
          } 
        }
        this.digest.update(buf, off, (int)writeLen);
        
        int i = this.layout.pending.indexAt(this.segmentNumber);
        // Each slice also goes to the factory by segment position; the single-byte write makes no
        // such call.
        this.segmentStreamFactory.writeChunk(i, buf, off, (int)writeLen);
        
        off += (int)writeLen;
        this.segmentBytes += writeLen;
        this.totalBytes += writeLen;
        
        long left = remaining - writeLen;
        len -= (int)writeLen;
        
        if (left == 0L) {
          closeSegment();
          skipEmptySegments();
        }  continue;
      } 
      skipEmptySegments();
      openSegment();
    } 
  }


  
  private void openSegment() {
    this.segmentBytes = 0L;
    this.digest.reset();
    
    if (this.segmentNumber >= this.layout.pending.size()) {
      return;
    }
    
    int i = this.layout.pending.indexAt(this.segmentNumber);
    CentralDirectoryRecord state = this.segmentIndex.get(i);
    
    this.segmentLength = state.length;
    this.segmentStream = this.segmentStreamFactory.openOutput(i, state.eof);
    this.inSegment = true;
  }


  
  /**
   * indexAt is read before segmentNumber advances, so the digest value is filed under the segment
   * just finished.
   */
  private void closeSegment() {
    int i = this.layout.pending.indexAt(this.segmentNumber);
    
    this.segmentStreamFactory.setChunkSize(i, this.digest.getValue());
    
    this.segmentStream = null;
    this.segmentNumber++;
    this.segmentBytes = 0L;
    this.segmentLength = 0L;
    this.inSegment = false;
  }


  
  private void skipEmptySegments() {
    while (this.segmentNumber < this.layout.pending.size()) {
      int i = this.layout.pending.indexAt(this.segmentNumber);
      if (this.segmentIndex.get(i).length != 0L) {
        break;
      }
      
      openSegment();
      closeSegment();
    } 
  }

  
  @Override
  public void flush() {}


  
  /**
   * Resets the segment position so writing restarts at the first pending segment; totalBytes and
   * digest keep their values.
   */
  @Override
  public void close() throws SqlException {
    try {
      super.close();
    } catch (IOException e) {
      throw new SqlException(e);
    } 

    
    this.segmentStream = null;
    this.segmentNumber = 0;
    this.segmentBytes = 0L;
    this.segmentLength = 0L;
    this.inSegment = false;
  }

  
  @Override
  public long getSize() {
    return this.limit;
  }

  
  @Override
  public void setSize(long limit) {
    this.limit = limit;
  }

  
  @Override
  public OutputStream getOutputStream() {
    return this;
  }

  
  @Override
  public int getChecksum() {
    return 0;
  }

  
  @Override
  public long getLength() {
    return this.totalBytes;
  }
}
