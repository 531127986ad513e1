/*
 * Decodes and encodes a BER SEQUENCE (tag 0x30) whose version header selects which of two fields
 * comes next. A required algorithm field follows, then an optional [0] field, two required fields
 * and an optional trailing field. Parsing returns the current position as soon as a sub-decoder is
 * not done. The two seen flags make each optional-field check run at most once per instance.
 * writeTo emits the optional fields only when they are marked complete.
 */
package WelveVex;

class SignerInfoDecoder extends BerDecoder
{
  DefaultHandler4 header = new DefaultHandler4();
  IssuerAndSerialNumberDecoder v1Field = new IssuerAndSerialNumberDecoder();
  ImplicitBinaryField v3Field = new ImplicitBinaryField();
  AlgorithmIdentifierField dataField = new AlgorithmIdentifierField();
  SetOfAttributeValues taggedField = new SetOfAttributeValues();
  /**
   * This is declared as the base decoder type but holds an AlgorithmIdentifierField.
   */
  AlgorithmIdentifierDecoder checksumField = new AlgorithmIdentifierField();
  WsTrustBase endField = new WsTrustBase();

  AnyTagDecoder flagField = new AnyTagDecoder();

  /**
   * Set once the optional [0] field's presence has been decided, so later parseContent calls keep
   * that decision.
   */
  private boolean firstTagSeen = false;
  private boolean secondTagSeen = false;

  //constructor
  public SignerInfoDecoder()
  {
    tag = 0x30;
    taggedField.setComplete(false);
    flagField.setComplete(false);
    taggedField.tag = 0xA0;
    flagField.tag = 0xA1;
  }

  //encode
  @Override
  public void writeTo(AsnOutput writer) throws SqlException
  {
    AsnOutput local = new AsnOutput();

    header.writeTo(local);
    if (header.value == 1)
    {
      v1Field.writeTo(local);
    } else if (header.value == 3)
    {
      v3Field.tag = 0x80;
      v3Field.writeTo(local);
    }
    dataField.writeTo(local);
    if (taggedField.isComplete())
    {
      taggedField.setTag(0xA0);
      taggedField.writeTo(local);
    }
    checksumField.writeTo(local);
    endField.writeTo(local);
    if (flagField.isComplete())
    {
      flagField.setTag(0xA1);
      flagField.writeTo(local);
    }
    local.writeTag(tag);

    writer.write(local.toBytes());
  }

  @Override
  protected int parseContent(byte[] p, int pos)
  {
    int unscanned, unsignature;

    unsignature = header.parse(p, pos);
    if (!header.done) return unsignature;
    if (header.value == 1)
    {  //case version is v1
      unscanned = v1Field.parse(p, unsignature);
      if (!v1Field.done) return unscanned;
      //case version is v3
    } else if (header.value == 3)
    {
      unscanned = v3Field.parse(p, unsignature);
      if (!v3Field.done) return unscanned;
    } //case version is out of defined range
    else throw new SqlException(446, "not supported version number");

    unsignature = dataField.parse(p, unscanned);
    if (!dataField.done) return unsignature;


    if (!firstTagSeen)
    {
      // If the buffer ends right after the algorithm field, the presence check is skipped and the
      // position is returned with the flag still unset.
      if (unsignature >= p.length)
        return unsignature;//not more fields
      checkTag(p, unsignature);
    }
    //judge the next field is optional or not
    if (taggedField.isComplete())
    {
      unsignature = taggedField.parse(p, unsignature);
      if (!taggedField.done) return unsignature;
    }

    unscanned = checksumField.parse(p, unsignature);
    if (!checksumField.done) return unscanned;
    unscanned = endField.parse(p, unscanned);
    if (!endField.done) return unscanned;

    //optional fields;
    if (unscanned < p.length)
    {
      // The optional trailing field is looked for only when bytes remain after endField.
      if (!secondTagSeen)
        checkFlag(p, unscanned);
      if (flagField.isComplete())
        unscanned = flagField.parse(p, unscanned);
    }

    return skipEnd(p,unscanned);
  }

  protected void checkTag(byte[] p, int pos)
  {
    // Only the exact byte 0xA0 marks the optional [0] field present; anything else marks it
    // absent.
    if (readUnsigned(p, pos) == 0xA0)
      taggedField.setComplete(true);
    else taggedField.setComplete(false);

    firstTagSeen = true;
  }

  protected void checkFlag(byte[] p, int pos)
  {

    // The mask accepts any byte with both 0x80 and 0x20 set, so 0xA1, 0xA3 and 0xBF all mark the
    // trailing field present.
    if ((readUnsigned(p, pos) & 0xA0) == 0xA0)
      flagField.setComplete(true);
    else flagField.setComplete(false);

    secondTagSeen = true;
  }
}
