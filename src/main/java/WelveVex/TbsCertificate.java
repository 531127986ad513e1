package WelveVex;

/**
 * The to-be-signed part of an X.509 certificate: a SEQUENCE (tag 0x30) with an optional [0] version,
 * six required fields (serial number, signature algorithm, issuer, validity, subject and subject
 * public key info), and optional [1] to [3] elements.
 */
class TbsCertificate extends BerDecoder
{
  ExplicitTagElement version = new ExplicitTagElement(0xA0);
  RawBytesPacket serialNumber = new RawBytesPacket();
  AlgorithmIdentifierDecoder signature = new AlgorithmIdentifierDecoder();
  ByteBodyPart issuer = new ByteBodyPart();
  CertificateValidity validity = new CertificateValidity();
  ByteBodyPart subject = new ByteBodyPart();
  SubjectPublicKeyInfo subjectPublicKeyInfo = new SubjectPublicKeyInfo();
  
  // optional context-tagged elements [1], [2], [3]
  AnyTagDecoder firstTag = new AnyTagDecoder();
  AnyTagDecoder secondTag = new AnyTagDecoder();
  AnyTagDecoder thirdTag = new AnyTagDecoder();
  
  private boolean firstTagSeen = false;
  private boolean secondTagSeen = false;
  private boolean thirdTagSeen = false;
  
  //constructor
  public TbsCertificate()
  {
    tag = 0x30;
    firstTag.setTag(0xA1);
    secondTag.setTag(0xA2);
    thirdTag.setTag(0XA3);
    firstTag.setComplete(false);
    secondTag.setComplete(false);
    thirdTag.setComplete(false);
    version.child = new DefaultHandler4();
  }

  //encode
  @Override
  public void writeTo(AsnOutput writer) throws SqlException
  {
    AsnOutput local = new AsnOutput();

    // [0] is written only if it was parsed or set complete.
    if (version.complete)
      version.writeTo(local);
    serialNumber.writeTo(local);
    signature.writeTo(local);
    issuer.writeTo(local);
    validity.writeTo(local);
    subject.writeTo(local);
    subjectPublicKeyInfo.writeTo(local);
    local.writeTag(tag);

    if (firstTag.isComplete())
    {
      // The tag is set again before each write so that it always carries its context number.
      firstTag.setTag(0xA1);
      firstTag.writeTo(local);
    }
    if (secondTag.isComplete())
    {
      secondTag.setTag(0xA2);
      secondTag.writeTo(local);
    }
    if (thirdTag.isComplete())
    {
      thirdTag.setTag(0xA3);
      thirdTag.writeTo(local);
    }
    writer.write(local.toBytes());
  }

  @Override
  protected int parseContent(byte[] p, int pos)
  {
    int unsignature;

    if (pos >= p.length)
      return pos;
    // optional explicitly tagged [0] element
    if (readUnsigned(p, pos) == 0xA0)
    {
      pos = version.parse(p, pos);
    } else if (!version.done)
    {
      version.setComplete(false);
    }

    unsignature = serialNumber.parse(p, pos);
    // Each field stops parsing as soon as input is incomplete; the returned position lets a later
    // call resume.
    if (!serialNumber.done) return unsignature;
    unsignature = signature.parse(p, unsignature);
    if (!signature.done) return unsignature;
    unsignature = issuer.parse(p, unsignature);
    if (!issuer.done)return unsignature;
    unsignature = validity.parse(p, unsignature);
    if (!validity.done) return unsignature;
    unsignature = subject.parse(p, unsignature);
    if (!subject.done) return unsignature;
    unsignature = subjectPublicKeyInfo.parse(p,unsignature);
    if (!subjectPublicKeyInfo.done) return unsignature;

    // Whether each optional tag is present is decided only once, so a resumed parse keeps the same
    // choice.
    if (!firstTagSeen)
    {
      if (unsignature >= p.length)
        return unsignature;//not more fields
      checkFirstTag(p, unsignature);
    }

    if (firstTag.isComplete())
    {
      unsignature = firstTag.parse(p, unsignature);
    }
    if (!secondTagSeen)
    {
      if (unsignature >= p.length)
        return unsignature;//not more fields
      checkSecondTag(p, unsignature);
    }
    if (secondTag.isComplete())
      unsignature = secondTag.parse(p, unsignature);
    if (!thirdTagSeen)
    {
      if (unsignature >= p.length)
        return unsignature;//not more fields
      checkThirdTag(p, unsignature);
    }

    if (thirdTag.isComplete())
      unsignature = thirdTag.parse(p, unsignature);

    return skipEnd(p, unsignature);
  }

  private void checkFirstTag(byte[] p, int pos)//set it complete or not
  {
    if (readUnsigned(p, pos) == 0xA1)
      firstTag.setComplete(true);
    firstTagSeen = true;
  }

  private void checkSecondTag(byte[] p, int pos)
  {
    if (readUnsigned(p, pos) == 0xA2)
      secondTag.setComplete(true);
    secondTagSeen = true;
  }

  private void checkThirdTag(byte[] p, int pos)
  {
    if (readUnsigned(p, pos) == 0xA3)
      thirdTag.setComplete(true);
    thirdTagSeen = true;
  }
}
