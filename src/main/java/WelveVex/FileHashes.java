package WelveVex;

/**
 * Holds digests of an ASN.1 object, computed only when first requested.
 */
class FileHashes {

  /**
   * An empty string in any digest field means it has not been computed yet.
   */
  String text;
  String bytes;
  String md5;
  String sha1;
  String sha256;
  Asn1Object asn1Object;

  FileHashes() {
    text = "";
    bytes = "";
    md5 = "";
    sha1 = "";
    sha256 = "";
    asn1Object = null;
    computed = false;
  }

  boolean computed;

  public String getMd5() {
    // The digest is computed on first use and then cached. While asn1Object is null, an empty
    // string is returned.
    if ( md5.length() == 0 && asn1Object != null) {
      md5 = CertificateValidator.digest( "MD5", asn1Object.getEncoded());
    }
    return md5;
  }

  public String getSha1() {
    if ( sha1.length() == 0 && asn1Object != null) {
      sha1 = CertificateValidator.digest( "SHA1", asn1Object.getEncoded());
    }
    return sha1;
  }

  public String getSha256() {
    if ( sha256.length() == 0 && asn1Object != null) {
      sha256 = CertificateValidator.digest( "SHA256", asn1Object.getEncoded());
    }
    return sha256;
  }
}
