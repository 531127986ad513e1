package WelveVex;

class BytesField extends BerDecoder {

  public BytesField() {
    // Tag 3 is the universal BIT STRING tag in ASN.1 BER.
    tag=3;
  }

  public BytesField( byte[] val ) {
    tag=3;
    data=val;
  }

  @Override
  public void writeTo( AsnOutput asn ) throws SqlException {
    asn.writeBytes( data, tag );
  }
}
