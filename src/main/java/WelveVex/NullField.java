/*
 * Encodes a tag-5 value as its tag alone, and on parsing accepts it only when its content length
 * is zero.
 */
package WelveVex;

class NullField extends BerDecoder {

  public NullField() {
    tag=5;
  }

  @Override
  public void writeTo( AsnOutput asn ) throws SqlException {
    asn.writeTag( tag );
  }

  @Override
  protected int parseContent( byte[] ba, int pos ) {
    if( length!=0 )
      throw new SqlException( 446,
                              "Error decoding: malformed NULL." );
    return pos;
  }
}
