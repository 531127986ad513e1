/*
 * Holds one mutable byte; the constructor, of() and setValue accept any byte, not only the three
 * declared constants.
 */
package WelveVex;

class FlagHolder {

	public static final byte KIND_ONE = 1;
	public static final byte KIND_TWO = 2;
	public static final byte KIND_THREE = 3;

	private byte value;

	public FlagHolder(byte value) {
		this.value = value;
	}

	public byte getValue() {
		return this.value;
	}

	public void setValue(byte value) {
		this.value = value;
	}

	public static FlagHolder of(byte value) {
		return new FlagHolder(value);
	}
}
