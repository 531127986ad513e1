package WelveVex;

/**
 * The text settings of a connection or session: its charset mode (0 by default, 1 for the
 * Japanese language mode), the name of its charset and the maximum size of what it reads.
 */
public class CharsetConfig {
	private int charsetMode;
	private String charsetName;
	private int size;

	/**
	 * With languageMode the settings start in charset mode 1, else in mode 0.
	 */
	public CharsetConfig(boolean languageMode) {
		this.charsetMode = languageMode ? 1 : 0;
	}

	public int getCharsetMode() {
		return charsetMode;
	}

	public void setCharsetMode(int value) {
		this.charsetMode = value;
	}

	public String getCharsetName() {
		return charsetName;
	}

	public void setCharsetName(String value) {
		this.charsetName = value;
	}

	/** Same as getCharsetName. */
	public String getCharset() {
		return getCharsetName();
	}

	/** Same as setCharsetName. */
	public void setCharset(String value) {
		setCharsetName(value);
	}

	public int getSize() {
		return size;
	}

	public void setSize(int value) {
		this.size = value;
	}
}
