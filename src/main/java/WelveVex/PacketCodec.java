package WelveVex;

/**
 * The abstract base class for codecs that pack and unpack packet data.
 */
public abstract class PacketCodec extends SlotBase {

	/**
	 * Encrypts the given buffer into its parts.
	 * 
	 * @param data The buffer to encrypt.
	 * @return The encrypted parts.
	 * @throws ProviderException If the operation could not be performed.
	 */
	public abstract byte[][] encrypt(byte[] data) throws ProviderException;

	/**
	 * Decrypts the given parts into a single buffer.
	 * 
	 * @param data The parts to decrypt.
	 * @return A buffer holding the decrypted data.
	 * @throws ProviderException If the operation could not be performed.
	 */
	public abstract byte[] decrypt(byte[][] data) throws ProviderException;

    /**
	 * Opens the stream used by this codec.
	 * 
	 * @param buffered Whether the stream is buffered.
	 * @return The opened stream.
	 * @throws ProviderException If the stream could not be opened.
	 */
	public abstract ElGamalKeyData openStream(boolean buffered) throws ProviderException;

    /**
	 * Sets the key used by this codec.
	 * 
	 * @param stream The stream to set.
	 * @throws ProviderException If the stream could not be set.
	 */
	public abstract void setKey(ElGamalKeyData stream) throws ProviderException;

}
