package WelveVex;

/**
 * A key, its value and an extra text. An ebMS receipt is kept in one as well: the key is the id of
 * the message it refers to and the value is the receipt's XML.
 */
public class KeyValuePair2 {
	private String key = "";
	private String value = "";
	private String extra = "";

	public KeyValuePair2() {
	}

	public KeyValuePair2(String key, String value) {
		this(key, value, "");
	}

	public KeyValuePair2(String key, String value, String extra) {
		setKey(key);
		setValue(value);
		setExtra(extra);
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key == null ? "" : key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value == null ? "" : value;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra == null ? "" : extra;
	}

	/** True when the key, the value and the extra text are all empty. */
	public boolean isEmpty() {
		return key.length() == 0 && value.length() == 0 && extra.length() == 0;
	}

	public void clear() {
		key = "";
		value = "";
		extra = "";
	}
}
