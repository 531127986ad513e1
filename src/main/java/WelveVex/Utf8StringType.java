/*
 * Writes its data under ASN.1 universal tag 12, UTF8String.
 */
package WelveVex;

class Utf8StringType
  extends BerDecoder
{
  public Utf8StringType()
  {
    tag = 12;
  }
  
  @Override
  public void writeTo(AsnOutput asn)
    throws SqlException
  {
    asn.writeTagged(data, tag);
  }
}
