/*
 * Encodes a byte array as one value under tag 3 by writing its bytes.
 */
package WelveVex;

class Asn1BitString extends BerDecoder {

  public Asn1BitString() {
    tag=3;
  }

  public Asn1BitString( byte[] val ) {
    tag=3;
    data=val;
  }

  @Override
  public void writeTo( AsnOutput asn ) throws SqlException {
    asn.writeBytes( data, tag );
  }
}
