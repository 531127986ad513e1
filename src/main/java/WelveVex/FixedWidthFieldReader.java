/*
 * Handles tag 4 by skipping its declared length and marking decoding done.
 */
package WelveVex;

class FixedWidthFieldReader extends BerDecoder {
  public FixedWidthFieldReader() {
    this.tag = 4;
  }
  
  @Override
  protected int parseContent(byte[] bytes, int offset) {
    this.done = true;
    return offset + this.length;
  }
}
