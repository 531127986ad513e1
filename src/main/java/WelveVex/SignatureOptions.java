package WelveVex;

/**
 * What verifying a signed message found out about the signature: the signer's certificate, the
 * hash and signature algorithms, the message digest, the signing time and the S/MIME
 * capabilities from the signed attributes.
 */
class SignatureOptions {
    CertificateInfo certificate = null;
    String hashAlgorithm = "";
    byte[] digest = new byte[0];
    String signatureAlgorithm = "";
    String signingTime = "";
    String smimeCapabilities = "";
}
