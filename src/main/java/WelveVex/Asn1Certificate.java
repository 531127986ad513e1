package WelveVex;

/**
 * X.509 certificate: a sequence (tag 0x30) of the to-be-signed part, the signature algorithm and
 * the signature value, written and read in that order.
 */
class Asn1Certificate extends BerDecoder {

  TbsCertificate tbsCertificate = new TbsCertificate();
  AlgorithmIdentifierDecoder signatureAlgorithm = new AlgorithmIdentifierDecoder();
  Asn1BitString signatureValue = new Asn1BitString();

  byte[] payload = null;

  public Asn1Certificate() {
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

      tbsCertificate.writeTo(tmp);

      signatureAlgorithm.writeTo(tmp);

      signatureValue.writeTo(tmp);

      tmp.wrap(tag);
      fm.append(tmp.toByteArray());
    }
  }

  @Override
  protected int parseContent(byte[] bytes, int vPos) {
    vPos = tbsCertificate.parse(bytes, vPos);

    // An incomplete field stops parsing; the returned position lets the caller resume with more
    // bytes.
    if (!tbsCertificate.done) {
      return vPos;
    }

    vPos = signatureAlgorithm.parse(bytes, vPos);
    
    if (!signatureAlgorithm.done) {
      return vPos;
    }

    vPos = signatureValue.parse(bytes, vPos);
    
    if (!signatureValue.done) {
      return vPos;
    }

    return skipEnd(bytes, vPos);
  }
}
