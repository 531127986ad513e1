package WelveVex;

/**
 * A cipher, hash or codec that transforms data block by block. It is the CipherEngine contract
 * under the name the digest, key and packet code uses for it.
 */
public interface StreamTransform2 extends CipherEngine {

	/**
	 * Decrypts length bytes from offset: the last (or only) block, as decodeBlock.
	 */
	default byte[] decrypt(byte[] data, int offset, int length) throws Exception {
		return decodeBlock(data, offset, length);
	}
}
