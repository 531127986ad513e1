package WelveVex;

public abstract class SlotBase {
	protected int count;
	protected KeySizeRange[] items;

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
}
