package WelveVex;

/**
 * The abstract base class for codecs that pack and unpack packet data.
 */
public abstract class PacketCodec extends SlotBase {

	/**
	 * Packs the given parts into a single buffer.
	 * 
	 * @param data The parts to pack.
	 * @return A buffer holding the packed data.
	 * @throws ProviderException If the operation could not be performed.
	 */
	public abstract byte[] pack(byte[][] data) throws ProviderException;

	/**
	 * Unpacks the given buffer into its parts.
	 * 
	 * @param data The buffer to unpack.
	 * @return The unpacked parts.
	 * @throws ProviderException If the operation could not be performed.
	 */
	public abstract byte[][] unpack(byte[] data) throws ProviderException;

    /**
	 * Opens the stream used by this codec.
	 * 
	 * @param buffered Whether the stream is buffered.
	 * @return The opened stream.
	 * @throws ProviderException If the stream could not be opened.
	 */
	public abstract DsaKeyData openStream(boolean buffered) throws ProviderException;

    /**
	 * Sets the stream used by this codec.
	 * 
	 * @param stream The stream to set.
	 * @throws ProviderException If the stream could not be set.
	 */
	public abstract void setStream(DsaKeyData stream) throws ProviderException;

}
