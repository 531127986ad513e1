package WelveVex;

class ConnectionHolder {
	
	public KeyMaterial sessionState = null;
	public EncodedKeyHolder keyMap = null;
	public Pkcs12Store packetReader = null;
	public Pkcs7Blob packetWriter = null;
	public KeyAndCertificate statementCache = null;
	public BcfksKeyStoreLoader clock = null;
	/**
	 * Each holder starts with the shared default bytes.
	 */
	public byte[] initialPacket = CryptoConstants.DEFAULT_BYTES;
}
