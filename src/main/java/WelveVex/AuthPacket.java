package WelveVex;

/**
 * Sequence (tag 0x30) of flags, charset and user fields, written and read in that order.
 */
class AuthPacket extends BerDecoder {

  TaggedRecord flagsPart = new TaggedRecord();
  AlgorithmIdentifierDecoder charsetPart = new AlgorithmIdentifierDecoder();
  Asn1BitString userPart = new Asn1BitString();

  byte[] payload = null;

  public AuthPacket() {
    tag = 0x30;
  }

  /**
   * Presets the encoded bytes, which writeTo then writes as they are.
   */
  public void setBytes(byte[] bytes) {
    payload = bytes;
  }

  @Override
  public void writeTo(AsnOutput fm) throws ApiException {

    // Preset raw bytes are written as they are, in place of the encoded fields.
    if (payload != null) {
      fm.appendRaw(payload);
    } else {

      AsnOutput tmp = new AsnOutput();

      flagsPart.writeTo(tmp);

      charsetPart.writeTo(tmp);

      userPart.writeTo(tmp);

      tmp.wrap(tag);
      fm.append(tmp.toByteArray());
    }
  }

  @Override
  protected int parseContent(byte[] bytes, int vPos) {
    vPos = flagsPart.parse(bytes, vPos);

    // An incomplete field stops parsing; the returned position lets the caller resume with more
    // bytes.
    if (!flagsPart.done) {
      return vPos;
    }

    vPos = charsetPart.parse(bytes, vPos);
    
    if (!charsetPart.done) {
      return vPos;
    }

    vPos = userPart.parse(bytes, vPos);
    
    if (!userPart.done) {
      return vPos;
    }

    return skipEnd(bytes, vPos);
  }
}
