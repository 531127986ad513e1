/*
 * Finds earlier occurrences of the bytes at the current read position within a sliding window, for
 * an LZ-style compressor. Each step advances one byte and asks hashChain for the newest earlier
 * positions with the same leading bytes. It then follows chain, a circular array that stores for
 * each window slot the previous position with the same hash, for at most maxDepth links. Results
 * go into the reused matches object with lengths rising entry by entry and distances stored as
 * delta minus one. skip makes the same index updates without searching, so later searches still
 * see the skipped bytes.
 */
package WelveVex;

final class LzMatchFinder extends MatchFinderBase
{
  private final Hash234Table hashChain;
  private final int[] chain;
  private final MatchList matches;
  private final int maxDepth;
  private final int windowSize;
  private int chainPos = -1;
  private int absolutePos;

  LzMatchFinder(int dictSize, int extraSizeBefore, int extraSizeAfter, int niceLength, int matchLengthMax, int depthLimit) {
    super(dictSize, extraSizeBefore, extraSizeAfter, niceLength, matchLengthMax);
    this.hashChain = new Hash234Table(dictSize);
    // One slot more than dictSize, so a delta of up to dictSize passes the delta < windowSize
    // checks.
    this.windowSize = (dictSize + 1);
    this.chain = new int[this.windowSize];
    this.absolutePos = this.windowSize;

    this.matches = new MatchList(niceLength - 1);

    // When no limit is given, niceLength 32 gives 4 + 32 / 4 = 12 links per search.
    this.maxDepth = (depthLimit > 0 ? depthLimit : 4 + niceLength / 4);
  }

  private int advance()
  {
    // avail is the number of bytes available; when it is 0 nothing advances and the positions are
    // left as they are.
    int avail = movePos(4, 4);

    if (avail != 0) {
      this.absolutePos += 1;

      // rebase all stored positions before the counter overflows
      if (this.absolutePos == 2147483647)
      {
        // After rebasing, absolutePos equals windowSize, and the same offset is passed to both
        // fillAll and normalize.
        int offset = 2147483647 - this.windowSize;
        this.hashChain.fillAll(offset);
        normalize(this.chain, offset);
        this.absolutePos -= offset;
      }

      this.chainPos += 1;

      // chainPos wraps over windowSize slots, so chain holds entries for the last windowSize
      // positions.
      if (this.chainPos == this.windowSize) {
        this.chainPos = 0;
      }
    }
    return avail;
  }

  @Override
  public MatchList findMatches() {
    this.matches.count = 0;

    int lenLimit = this.matchLenMax;
    int niceLenLimit = this.niceLen;

    int avail = advance();
    // Near the end of the input, lengths are capped at avail: with avail 5, both lenLimit and
    // niceLenLimit become 5.
    if (avail < lenLimit) {
      if (avail == 0) {
        return this.matches;
      }
      lenLimit = avail;
      if (niceLenLimit > avail) {
        niceLenLimit = avail;
      }
    }

    this.hashChain.computeIndexes(this.buf, this.readPos);
    int delta2 = this.absolutePos - this.hashChain.getFirst();
    int delta3 = this.absolutePos - this.hashChain.getSecond();
    int currentMatch = this.hashChain.getThird();
    this.hashChain.putAll(this.absolutePos);

    // This slot links the current position to the previous one with the same hash, which forms the
    // chain walked below.
    this.chain[this.chainPos] = currentMatch;

    int lenBest = 0;

    if ((delta2 < this.windowSize) && 
      (this.buf[(this.readPos - delta2)] == this.buf[this.readPos])) {
      lenBest = 2;
      this.matches.lengths[0] = 2;
      // Distances are stored as delta - 1, so the byte immediately before the current one gives 0.
      this.matches.distances[0] = (delta2 - 1);
      this.matches.count = 1;
    }

    if ((delta2 != delta3) && (delta3 < this.windowSize) && 
      (this.buf[(this.readPos - delta3)] == this.buf[this.readPos])) {
      lenBest = 3;
      this.matches.distances[(this.matches.count++)] = (delta3 - 1);
      // The extension below then grows the length against this candidate and writes the result
      // into the last entry.
      delta2 = delta3;
    }

    if (this.matches.count > 0) {
      while (lenBest < lenLimit)
      {
        if (this.buf[(this.readPos + lenBest - delta2)] != this.buf[(this.readPos + lenBest)]) {
          break;
        }
        lenBest++;
      }

      this.matches.lengths[(this.matches.count - 1)] = lenBest;

      if (lenBest >= niceLenLimit) {
        return this.matches;
      }
    }

    // Chain matches are recorded only when longer than lenBest, so raising it to 3 means they need
    // at least 4 bytes.
    if (lenBest < 3) {
      lenBest = 3;
    }

    int depth = this.maxDepth;
    while (true)
    {
      int delta = this.absolutePos - currentMatch;
      // Stops when the depth budget is used up or the candidate has left the window.
      if ((depth-- == 0) || (delta >= this.windowSize)) {
        return this.matches;
      }
      // Index of the slot delta positions back in the circular chain: with chainPos 5, delta 8 and
      // windowSize 100 it is 5 - 8 + 100 = 97.
      currentMatch = this.chain[(this.chainPos - delta + (delta > this.chainPos ? this.windowSize : 0))];

      // Comparing the byte at lenBest and the first byte rejects most candidates that cannot beat
      // lenBest before the full comparison runs.
      if ((this.buf[(this.readPos + lenBest - delta)] == this.buf[(this.readPos + lenBest)]) && (this.buf[(this.readPos - delta)] == this.buf[this.readPos])) {
        int len = 0;
        while ((++len < lenLimit) && (this.buf[(this.readPos + len - delta)] == this.buf[(this.readPos + len)])) {
        }

        if (len > lenBest) {
          lenBest = len;
          this.matches.lengths[this.matches.count] = len;
          this.matches.distances[this.matches.count] = (delta - 1);
          this.matches.count += 1;
          if (len >= niceLenLimit) {
            return this.matches;
          }
        }
      }
    }
  }

  @Override
  public void skip(int length) {
    assert length >= 0;
    while (length-- > 0) {
      // Bytes that cannot advance (avail 0) still use up one unit of length.
      if (advance() != 0) {
        this.hashChain.computeIndexes(this.buf, this.readPos);
        this.chain[this.chainPos] = this.hashChain.getThird();
        this.hashChain.putAll(this.absolutePos);
      }
    }
  }
}
