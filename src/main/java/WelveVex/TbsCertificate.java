/*
 * Decodes and re-encodes certificate content by running one sub-decoder per field in order.
 * parseContent returns the current position as soon as any required sub-decoder is not done. It
 * decides once per instance whether each optional tagged element is present, by peeking at that
 * element's first byte. writeTo writes the optional parts only when they are marked complete.
 */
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
  
  // optional context-tagged elements: [1] issuer unique id, [2] subject unique id, [3] extensions
  AnyTagDecoder issuerUniqueId = new AnyTagDecoder();
  AnyTagDecoder subjectUniqueId = new AnyTagDecoder();
  AnyTagDecoder extensions = new AnyTagDecoder();
  
  /**
   * Each flag records that the matching presence check has run, so repeated parseContent calls do
   * not look again.
   */
  private boolean issuerUniqueIdSeen = false;
  private boolean subjectUniqueIdSeen = false;
  private boolean extensionsSeen = false;
  
  //constructor
  public TbsCertificate()
  {
    tag = 0x30;
    issuerUniqueId.setTag(0xA1);
    subjectUniqueId.setTag(0xA2);
    // The optional elements start as absent; only a matching tag byte during parsing marks them
    // complete.
    extensions.setTag(0XA3);
    issuerUniqueId.setComplete(false);
    subjectUniqueId.setComplete(false);
    extensions.setComplete(false);
    // The [0] element's inner content is handled by a DefaultHandler4.
    version.child = new DefaultHandler4();
  }

  //encode
  @Override
  public void writeTo(AsnOutput writer) throws SqlException
  {
    AsnOutput local = new AsnOutput();

    if (version.complete)
      version.writeTo(local);
    serialNumber.writeTo(local);
    signature.writeTo(local);
    issuer.writeTo(local);
    validity.writeTo(local);
    subject.writeTo(local);
    subjectPublicKeyInfo.writeTo(local);
    local.writeTag(tag);

    if (issuerUniqueId.isComplete())
    {
      issuerUniqueId.setTag(0xA1);
      issuerUniqueId.writeTo(local);
    }
    if (subjectUniqueId.isComplete())
    {
      subjectUniqueId.setTag(0xA2);
      subjectUniqueId.writeTo(local);
    }
    if (extensions.isComplete())
    {
      extensions.setTag(0xA3);
      extensions.writeTo(local);
    }
    writer.write(local.toBytes());
  }

  @Override
  protected int parseContent(byte[] p, int pos)
  {
    int next;

    // An empty remainder returns at once without touching any field.
    if (pos >= p.length)
      return pos;
    // optional explicitly tagged [0] element
    if (readUnsigned(p, pos) == 0xA0)
    {
      pos = version.parse(p, pos);
    } else if (!version.done)
    {
      // When the next byte is not 0xA0 and the version was not already parsed, it is marked absent
      // so writeTo omits it.
      version.setComplete(false);
    }

    next = serialNumber.parse(p, pos);
    if (!serialNumber.done) return next;
    next = signature.parse(p, next);
    if (!signature.done) return next;
    next = issuer.parse(p, next);
    if (!issuer.done)return next;
    next = validity.parse(p, next);
    if (!validity.done) return next;
    next = subject.parse(p, next);
    if (!subject.done) return next;
    next = subjectPublicKeyInfo.parse(p,next);
    if (!subjectPublicKeyInfo.done) return next;

    if (!issuerUniqueIdSeen)
    {
      // Running out of bytes before an optional element is checked ends parsing there, leaving
      // that element's seen flag unset.
      if (next >= p.length)
        return next;//not more fields
      checkIssuerUniqueId(p, next);
    }

    if (issuerUniqueId.isComplete())
    {
      next = issuerUniqueId.parse(p, next);
    }
    if (!subjectUniqueIdSeen)
    {
      if (next >= p.length)
        return next;//not more fields
      checkSubjectUniqueId(p, next);
    }
    if (subjectUniqueId.isComplete())
      next = subjectUniqueId.parse(p, next);
    if (!extensionsSeen)
    {
      if (next >= p.length)
        return next;//not more fields
      checkExtensions(p, next);
    }

    if (extensions.isComplete())
      next = extensions.parse(p, next);

    return skipEnd(p, next);
  }

  private void checkIssuerUniqueId(byte[] p, int pos)//set it complete or not
  {
    // A mismatched byte leaves the element absent as set in the constructor, and the seen flag is
    // set either way. For example, a 0xA3 byte after the public key info fails the [1] and [2]
    // checks, so only extensions is parsed.
    if (readUnsigned(p, pos) == 0xA1)
      issuerUniqueId.setComplete(true);
    issuerUniqueIdSeen = true;
  }

  private void checkSubjectUniqueId(byte[] p, int pos)
  {
    if (readUnsigned(p, pos) == 0xA2)
      subjectUniqueId.setComplete(true);
    subjectUniqueIdSeen = true;
  }

  private void checkExtensions(byte[] p, int pos)
  {
    if (readUnsigned(p, pos) == 0xA3)
      extensions.setComplete(true);
    extensionsSeen = true;
  }
}
