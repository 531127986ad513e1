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
  Asn1Object source;

  FileHashes() {
    text = "";
    bytes = "";
    md5 = "";
    sha1 = "";
    sha256 = "";
    source = null;
    computed = false;
  }

  boolean computed;

  public String getMd5() {
    // The digest is computed on first use and then cached. While source is null, an empty
    // string is returned.
    if ( md5.length() == 0 && source != null) {
      md5 = CertificateValidator.digest( "MD5", source.getEncoded());
    }
    return md5;
  }

  public String getSha1() {
    if ( sha1.length() == 0 && source != null) {
      sha1 = CertificateValidator.digest( "SHA1", source.getEncoded());
    }
    return sha1;
  }

  public String getSha256() {
    if ( sha256.length() == 0 && source != null) {
      sha256 = CertificateValidator.digest( "SHA256", source.getEncoded());
    }
    return sha256;
  }
}
