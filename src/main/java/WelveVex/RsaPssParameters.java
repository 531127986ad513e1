package WelveVex;

/**
 * Sets fixed OIDs on construction: the outer algorithm OID and the hash algorithm OID of its
 * parameters.
 */
class RsaPssParameters extends AlgorithmIdentifierDecoder
{
  AlgorithmIdentifierField pssParams = new AlgorithmIdentifierField();

  public RsaPssParameters()
  {
    this.oidReader.oid = "1.2.840.113549.1.1.8";
    this.params = this.pssParams;
    // Parameters are left out so only the fields set here take effect by default.
    this.pssParams.params.setComplete(false);
    this.pssParams.oidReader.oid = "1.3.14.3.2.26";
  }
}
