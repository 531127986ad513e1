/*
 * Groups optional key, certificate and key-store objects as public null-defaulted fields, plus an
 * initial byte packet.
 */
package WelveVex;

class CertificateSourceEntry {
	
	public KeyMaterial key = null;
	public EncodedKeyHolder certificate = null;
	public Pkcs12Store pkcs12Store = null;
	public Pkcs7Blob pkcs7Blob = null;
	public KeyAndCertificate keyAndCertificate = null;
	public BcfksKeyStoreLoader bcfksLoader = null;
	public byte[] initialPacket = CryptoConstants.DEFAULT_BYTES;
}
