/*
 * Pairs a decoded ASN.1 certificate object with a KeyMaterial set up from its subject public key
 * info, either from a ready object or by decoding bytes first.
 */
package WelveVex;

class EncodedKeyHolder {
public Asn1Object info = null;

public KeyMaterial signer = null;

public EncodedKeyHolder(Asn1Object info) {
    this.info = info;
    this.signer = new KeyMaterial();
    CertificateValidator.initKey(this.signer, this.info.certificate.tbsCertificate.subjectPublicKeyInfo);
}

public EncodedKeyHolder(byte[] key_info) {
    this.info = new Asn1Object();
    this.signer = new KeyMaterial();
    this.info.decode(key_info);
    CertificateValidator.initKey(this.signer, this.info.certificate.tbsCertificate.subjectPublicKeyInfo);
}

/**
 * A null info yields the shared empty array constant rather than null.
 */
public byte[] getEncoded() {
    return (this.info == null) ? Constants.EMPTY_BYTES : this.info.getEncoded();
}
}
