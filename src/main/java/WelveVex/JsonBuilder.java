/*
 * Builds JSON text in a StringBuffer through chained calls, placing commas from one flag: each
 * value or closing bracket sets needsSeparator, each opening bracket clears it, and writeSeparator
 * emits a comma only when it is set. For example startArray, appendValue("1", false),
 * appendValue("2", false), endArray gives [1,2].
 */
package WelveVex;

public class JsonBuilder {
	private boolean needsSeparator;
	private StringBuffer buffer = new StringBuffer();

	public JsonBuilder() {
		this.needsSeparator = false;
	}

	public JsonBuilder startObject() {
		writeSeparator();
		this.buffer.append('{');
		this.needsSeparator = false;
		return this;
	}

	public JsonBuilder endObject() {
		this.buffer.append('}');
		this.needsSeparator = true;
		return this;
	}

	public JsonBuilder startArray() {
		writeSeparator();
		this.buffer.append('[');
		this.needsSeparator = false;
		return this;
	}

	public JsonBuilder endArray() {
		this.buffer.append(']');
		this.needsSeparator = true;
		return this;
	}

	public JsonBuilder appendString(String value) {
		return appendValue(value, true);
	}

	public JsonBuilder appendValue(String value, boolean quotes) {
		writeSeparator();
		return writeValue(value, quotes);
	}

	public JsonBuilder putString(String key, String value) {
		return put(key, value, true);
	}

	/**
	 * writeKey emits the separator, so no comma ever lands between the colon and the value.
	 */
	public JsonBuilder put(String key, String value, boolean quotes) {
		return writeKey(key).writeValue(value, quotes);
	}

	public JsonBuilder writeKey(String key) {
		writeSeparator();
		this.buffer.append(StringHelper.toJsonString(key));
		this.buffer.append(':');
		return this;
	}

	/**
	 * Writes no separator of its own and is meant to follow writeKey; appendValue adds the
	 * separator for array items.
	 */
	public JsonBuilder writeValue(String value, boolean quotes) {
		if (value == null) {
			// null becomes the bare literal null whatever quotes says.
			this.buffer.append("null");
		} else
			this.buffer.append(quotes ? quote(value) : value);

		this.needsSeparator = true;
		return this;
	}

	/**
	 * raw is inserted unescaped.
	 */
	public JsonBuilder appendRaw(String raw) {
		writeSeparator();
		this.buffer.append(raw);
		this.needsSeparator = true;
		return this;
	}

	public JsonBuilder writeSeparator() {
		if (this.needsSeparator)
			this.buffer.append(',');
		this.needsSeparator = false;
		return this;
	}

	public JsonBuilder clear() {
		this.needsSeparator = false;
		this.buffer.setLength(0);
		return this;
	}

	@Override
	public String toString() {
		return this.buffer.toString();
	}

	private static String quote(String value) {
		if (value == null) {
			return "null";
		}
		// An empty string yields two quote marks directly, without calling toJsonString.
		if (value.length() <= 0)
			return "\"\"";
		return StringHelper.toJsonString(value);
	}
}
