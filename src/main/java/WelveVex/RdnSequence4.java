/*
 * BER node whose children must all be AlgorithmIdentifierDecoder. writeTo encodes them into a
 * buffer, sets tag 48 on it and writes the encoded bytes to out.
 */
package WelveVex;

class RdnSequence4 extends ChainedParser {
  public RdnSequence4() {
    tag = 48;
  }

  @Override
  public void writeTo(AsnOutput out) throws ApiException {
    AsnOutput temp = new AsnOutput();
    for (int i = 0; i < children.size(); ++i) {
      // Any other child type stops with error 222 before anything reaches out.
      if (!(children.get(i) instanceof AlgorithmIdentifierDecoder)) {
        throw new ApiException(222, "Type validation error in RDNSequence.");
      }
      ((AlgorithmIdentifierDecoder)children.get(i)).writeTo(temp);
    }
    temp.setTag(tag);
    out.write(temp.getEncodedBytes());
  }

  @Override
  protected BerDecoder createChild()
  {
    return new AlgorithmIdentifierDecoder();
  }
}
