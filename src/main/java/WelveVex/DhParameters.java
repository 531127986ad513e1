package WelveVex;

/**
 * Diffie-Hellman parameters: the key sizes in bits the group accepts.
 */
class DhParameters {
	private KeySizeRange[] ranges;

	/**
	 * The sizes the JDK's Diffie-Hellman accepts: 512 to 8192 bits in steps of 64.
	 */
	public DhParameters() {
		this(new KeySizeRange[] { new KeySizeRange(512, 8192, 64) });
	}

	public DhParameters(KeySizeRange[] ranges) {
		this.ranges = ranges;
	}

	public int getMinKeySize() {
		int min = Integer.MAX_VALUE;
		for (int i = 0; i < ranges.length; i++) {
			min = Math.min(min, ranges[i].getMin());
		}
		return min;
	}

	public int getMaxKeySize() {
		int max = 0;
		for (int i = 0; i < ranges.length; i++) {
			max = Math.max(max, ranges[i].getMax());
		}
		return max;
	}
}
