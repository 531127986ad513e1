/*
 * Keeps per-session state beside a CipherSuite: a secure flag, a mode, an ended marker and a
 * running counter. The secure flag is read only when openStream or setStream builds the suite, so
 * setSecure takes effect only if it is called before them. write, writeParts, writeRaw and
 * getBytes all act on the suite that those calls set.
 */
package WelveVex;

class Session
{
  public CipherSuite stream;
  private int mode;
  private boolean ended = false;
  private long counter = 0L;
  private boolean secure = true;

  public void setSecure(boolean connection1) {
    secure = connection1;
  }
  public void openStream(int suite) throws Exception {
    stream = CipherSuite.getSuite(suite, secure);
  }
  public void setStream(CipherSuite stream) throws Exception {
    this.stream = stream.createInstance(secure);
  }
  public int getMode() { return mode; } 
  public void setMode(int mode) { this.mode = mode; }

  public void markEnded() {
    ended = true;
    counter = 0L;
  }
  public boolean isEnded() { return ended; } 
  /**
   * Returns the value from before the increment; markEnded resets the counter to 0.
   */
  public long nextCounter() { return counter++; }



  public void write(byte[] data) throws ProviderException
  {
    stream.setMacKey(data);
  }

  public void writeParts(byte[] part1, byte[] part2) throws ProviderException
  {
    stream.setCipherParams(part1, part2);
  }

  public void writeRaw(byte[] raw) {
    stream.setIv(raw);
  }

  public byte[] getBytes() {
    return stream.getIv();
  }
}
