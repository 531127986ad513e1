/*
 * Holds a subpacket body made of one version byte followed by fingerprint bytes. writeContent
 * emits that layout, parseContent reads it back into the same fields, and toString appends both to
 * the inherited description.
 */
package WelveVex;

class VersionFingerprintPacket extends TypedSubpacket
{
  private int version;
  private TextBuffer fingerprint = new TextBuffer();

  public VersionFingerprintPacket() {
    setTypedIntWithFlag(33, 4, false);


    version = 4;
    indentLevel = 3;
  }

  /**
   * Overwrites the version that writeContent will emit.
   */
  public void checkType(int type) {
    version = type;
  }

  public byte[] getFingerprintBytes() {
    return fingerprint.getBuffer();
  }
  public int getFingerprintLength() {
    return fingerprint.getLength();
  }
  public void setFingerprint(byte[] bytes, int length) {
    fingerprint.setBytes(bytes, length);
  }



  @Override
  protected void writeContent(TextBuffer packet)
    throws ApiException
  {
    // Only the low 8 bits are written, e.g. a version of 260 is emitted as 4.
    packet.append((char)(version & 0xFF));
    packet.append(fingerprint.getBuffer(), fingerprint.getLength());
  }



  @Override
  protected void parseContent()
    throws ApiException
  {
    version = readUnsigned(1);
    fingerprint.clear();
    readBytes(fingerprint, -1);
  }

  @Override
  public String toString()
  {
    // The inherited result is discarded; the returned text comes from output, which the lines
    // below append to.
    super.toString();
    output.append("\r\n\t\t\tVersion: ");
    output.append(version);
    output.append("\r\n\t\t\tIssuer Fingerprint: ");
    PgpUtil.appendEncodedTime(getFingerprintBytes(), getFingerprintLength(), output);
    return output.getText();
  }
}
