package WelveVex;

public abstract class SlotBase {
	protected int count;
	protected KeySizeRange[] items;
	/** The engine's mode (for the signers, the signature data format). */
	protected int mode;

	public int getCount() {
		return count;
	}

	public void setType(int keySize) throws ProviderException {
		// Only key sizes within the allowed ranges are accepted; otherwise an exception is thrown
		// and count keeps its old value.
		if (!CryptoUtil2.isValidKeySize(items, keySize))
			CryptoUtil2.throwInvalidKeySize(items);

		count = keySize;
	}

	public void setMode(int mode) throws ProviderException {
		this.mode = mode;
	}

	public int getMode() {
		return mode;
	}
}
