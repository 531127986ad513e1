package WelveVex;

/**
 * The sliding window of an LZ encoder and the base of its match finders. buf keeps the dictionary
 * before readPos, the bytes still to be encoded after it and room for new input. findMatches and
 * skip move readPos on; movePos refuses to move past what can be searched safely, and the
 * positions it refuses are searched once more input (or the end of the input) arrives.
 */
abstract class MatchFinderBase
{
  /** The match finder create builds: a hash chain over 2, 3 and 4 byte hashes. */
  static final int MF_HC4 = 0x04;

  final byte[] buf;
  final int matchLenMax;
  final int niceLen;
  int readPos = -1;
  private final int keepSizeBefore;
  private final int keepSizeAfter;
  private int readLimit = -1;
  private int writePos = 0;
  private int pendingSize = 0;
  private boolean finishing = false;

  /**
   * Builds the match finder mf over a window of dictSize bytes plus the extra room the encoder
   * asks for before and after the read position.
   */
  static MatchFinderBase create(int dictSize, int extraSizeBefore, int extraSizeAfter, int niceLen, int matchLenMax, int mf, int depthLimit) {
    if (mf != MF_HC4) {
      throw new IllegalArgumentException("Unsupported match finder: " + mf);
    }
    return new LzMatchFinder(dictSize, extraSizeBefore, extraSizeAfter, niceLen, matchLenMax, depthLimit);
  }

  MatchFinderBase(int dictSize, int extraSizeBefore, int extraSizeAfter, int niceLen, int matchLenMax) {
    this.keepSizeBefore = extraSizeBefore + dictSize;
    this.keepSizeAfter = extraSizeAfter + matchLenMax;
    // Room for new input beyond what is kept, so the window is not moved after every fill.
    this.buf = new byte[this.keepSizeBefore + this.keepSizeAfter + dictSize / 2 + (1 << 16)];
    this.niceLen = niceLen;
    this.matchLenMax = matchLenMax;
  }

  /**
   * Moves every stored position down by offset; positions that would fall to zero or below
   * become 0, which reads as out of the window.
   */
  static void normalize(int[] positions, int offset) {
    for (int i = 0; i < positions.length; i++) {
      positions[i] = positions[i] <= offset ? 0 : positions[i] - offset;
    }
  }

  /**
   * Copies as much of len bytes as fits into the window and returns how many were taken.
   */
  int fillWindow(byte[] in, int off, int len) {
    if (this.readPos >= this.buf.length - this.keepSizeAfter) {
      moveWindow();
    }
    if (len > this.buf.length - this.writePos) {
      len = this.buf.length - this.writePos;
    }
    System.arraycopy(in, off, this.buf, this.writePos, len);
    this.writePos += len;
    if (this.writePos >= this.keepSizeAfter) {
      this.readLimit = this.writePos - this.keepSizeAfter;
    }
    processPending();
    return len;
  }

  /**
   * No more input follows: the last bytes may now be searched with less look-ahead.
   */
  void setFinishing() {
    this.readLimit = this.writePos - 1;
    this.finishing = true;
    processPending();
  }

  // Drops the bytes older than the dictionary; the offset is a multiple of 16.
  private void moveWindow() {
    int offset = (this.readPos + 1 - this.keepSizeBefore) & ~15;
    int size = this.writePos - offset;
    System.arraycopy(this.buf, offset, this.buf, 0, size);
    this.readPos -= offset;
    this.readLimit -= offset;
    this.writePos -= offset;
  }

  // Searches the positions movePos held back, now that enough bytes follow them.
  private void processPending() {
    if (this.pendingSize > 0 && this.readPos < this.readLimit) {
      this.readPos -= this.pendingSize;
      int pending = this.pendingSize;
      this.pendingSize = 0;
      skip(pending);
    }
  }

  /**
   * Moves to the next position and returns the bytes available from it. While fewer than
   * requiredForFlushing are there (or requiredForFinishing once the input is finishing), the
   * position is held back and 0 is returned.
   */
  int movePos(int requiredForFlushing, int requiredForFinishing) {
    this.readPos++;
    int avail = this.writePos - this.readPos;
    if (avail < requiredForFlushing && (avail < requiredForFinishing || !this.finishing)) {
      this.pendingSize++;
      avail = 0;
    }
    return avail;
  }

  /**
   * The bytes from the current position to the end of the input in the window.
   */
  int available() {
    return this.writePos - this.readPos;
  }

  /**
   * The length, up to lenLimit, of the match at the current position with the bytes dist + 1
   * back.
   */
  int matchLength(int dist, int lenLimit) {
    int back = this.readPos - dist - 1;
    int len = 0;
    while (len < lenLimit && this.buf[this.readPos + len] == this.buf[back + len]) {
      len++;
    }
    return len;
  }

  /**
   * Moves one position on and returns the matches found there.
   */
  abstract MatchList findMatches();

  /**
   * Moves length positions on, entering them in the hash without a search.
   */
  abstract void skip(int length);
}
