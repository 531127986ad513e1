/*
 * Parses a line of the form name key="value" ... into a name plus parallel key and value vectors.
 * Index-based getters and setters expose the pairs, and toString writes them back in brackets. The
 * two vectors stay the same length because parse adds to both together and resize sets both.
 */
package WelveVex;

import java.util.Vector;

class AttributeSet
{
	private String name = "";
	private Vector<String> keys = new Vector();
	private Vector<String> values = new Vector();

	public AttributeSet() {
	}

	/**
	 * Returns true for "-" without changing anything. A false result leaves any pairs parsed
	 * before the bad token in place.
	 */
	public boolean parse(final String s) {
		if ("-".equals(s)) {
			return true;
		}
		// Splitting on single spaces means a quoted value containing a space fails: a="x y" yields
		// the token y" with no '=', so parse returns false.
		final String[] split = s.split(" ");
		this.name = split[0];
		for (int i = 1; i < split.length; ++i) {
			final int index = split[i].indexOf("=");
			// Rejects a token with no '=' or with '=' first (empty key), and one ending in '='
			// (nothing after it).
			if (index <= 0 || index >= split[i].length() - 1) {
				return false;
			}
			final String key = split[i].substring(0, index);
			final String quoted = split[i].substring(index + 1);
			final int length = quoted.length();
			// The value part needs quotes at both ends with at least one character between them,
			// so k="" is rejected.
			if (length <= 2 || quoted.charAt(0) != '\"' || quoted.charAt(length - 1) != '\"') {
				return false;
			}
			this.keys.add(key);
			this.values.add(quoted.substring(1, length - 1));
		}
		return true;
	}

	@Override
	public String toString() {
		String string = "[" + this.name;
		for (int i = 0; i < this.keys.size(); ++i) {
			string = string + " " + this.keys.get(i) + "=\"" + this.values.get(i) + "\"";
		}
		return string + "]";
	}

	public String getKey(final int i) {
		return this.keys.get(i);
	}

	public void setKey(final String key, final int i) {
		this.keys.setElementAt(key, i);
	}

	public String getValue(final int i) {
		return this.values.get(i);
	}

	public void setValue(final String value, final int i) {
		this.values.setElementAt(value, i);
	}

	public String getName() {
		return this.name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public int size() {
		return this.keys.size();
	}

	/**
	 * Shrinking drops trailing pairs; growing pads both vectors with nulls.
	 */
	public void resize(final int newSize) {
		this.keys.setSize(newSize);
		this.values.setSize(newSize);
	}
}
