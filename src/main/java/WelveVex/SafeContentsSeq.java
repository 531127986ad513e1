/*
 * Encodes a SEQUENCE, tag 48, whose children must all be EncryptedContentParser instances, which
 * is what createChild supplies when decoding.
 */
package WelveVex;

class SafeContentsSeq
  extends ChainedParser
{
  public SafeContentsSeq()
  {
    tag = 48;
  }
  
  @Override
  public void writeTo(AsnOutput asn)
    throws SqlException
  {
    AsnOutput temp = new AsnOutput();
    for (int i = 0; i < children.size(); i++) {
      // Any other child type fails with code 222 before anything is appended to asn.
      if (!(children.get(i) instanceof EncryptedContentParser)) {
        throw new SqlException(222, "Type validation error in SafeContents.");
      }
      ((EncryptedContentParser)children.get(i)).writeTo(temp);
    }
    temp.encloseInTag(tag);
    asn.append(temp.toByteArray());
  }
  
  @Override
  protected BerDecoder createChild()
  {
    return new EncryptedContentParser();
  }
}
