/*
 * Holds the body of one PgpPacket subtype: a one-byte key class, a one-byte algorithm and key data
 * in a TextBuffer. Getters parse the raw body on demand through parseIfReady. Setters that change
 * a field call resetBody so that writeContent rebuilds the body.
 */
package WelveVex;

class RevocationKeyPacket extends PgpPacket {
  private int keyClass;
  private int algorithm;
  private TextBuffer keyData = new TextBuffer();

  public RevocationKeyPacket() {
    super();
    setSubpacketType(12, false);
    this.keyClass = 0;
    this.algorithm = 0;
  }

  public int getKeyClass() {
    parseIfReady();
    return keyClass;
  }

  public void setKeyClass(int keyClass) {
    if (this.keyClass != keyClass) {
      this.keyClass = keyClass;
      resetBody();
    }
  }

  public void setKeyFlag(boolean isKey) {
    // Picks one of two fixed class values and goes through setKeyClass, so the body is only reset
    // when the class actually changes.
    setKeyClass(isKey ? 0x40 : 0x80);
  }

  public int getAlgorithm() {
    parseIfReady();
    return algorithm;
  }

  public byte[] getKeyBytes() {
    parseIfReady();
    return keyData.getBytes();
  }

  public int getKeyBits() {
    parseIfReady();
    return keyData.size();
  }

  public void setKeyBytes(byte[] key, int bits) {
    keyData.set(key, bits);
    resetBody();
  }

  @Override
  protected void writeContent(TextBuffer payload) throws ApiException {
    writeUnsigned(payload, keyClass, 1);
    writeUnsigned(payload, algorithm, 1);
    payload.write(keyData.getBytes(), keyData.size());
  }

  @Override
  protected void parseContent() throws ApiException {
    this.keyClass = readUnsigned(1);
    this.algorithm = readUnsigned(1);
    this.keyData.reset();
    // The key data is cleared before reading so that a reparse doesn't append to earlier bytes,
    // and the read takes a fixed 20 bytes after the two one-byte fields that writeContent writes
    // in the same order.
    readBytes(keyData, 20);
  }

  @Override
  public String toString() {
    super.toString();

    output.append("\r\n\t\t\tClass: ");
    output.append(getKeyClass());
    output.append("\r\n\t\t\tPublic-key Algorithm: ");
    output.append(PgpUtil.getPublicKeyName(getAlgorithm()));
    output.append("\r\n\t\t\tFingerprint: ");
    PgpUtil.appendEncodedTime(getKeyBytes(), getKeyBits(), output);
    return output.getText();
  }
}
