/*
 * Keeps strings in a Vector behind an index-checked API: get returns an empty string for a missing
 * index or a null entry, getInt turns unparseable text into 0, and add, addInt, addTruncated,
 * resize, set and remove return 0 whatever happens.
 */
package WelveVex;

import java.util.Vector;

public class StringList {
	private Vector items;

	public StringList() {
		items = new Vector();
	}

	public String get(int nIndex) {
		if (nIndex >= 0 && nIndex < items.size()) {
			if (items.elementAt(nIndex) == null) {
				return "";
			} else {
				return items.elementAt(nIndex).toString();
			}
		} else {
			return "";
		}
	}

	public int addInt(int nValue) {
		items.addElement("" + nValue);
		return 0;
	}

	public int add(String s) {
		items.addElement(s);
		return 0;
	}

	public int addTruncated(String s, int nCutoff) {
		// Clamping lets a cutoff past the end keep the whole string, e.g. ("abc", 5) adds "abc".
		if (nCutoff > s.length()) {
			nCutoff = s.length();
		}
		items.addElement(s.substring(0, nCutoff));
		return 0;
	}

	public int resize(int nLast) {
		// Growing pads with null entries, which get then reads as empty strings.
		items.setSize(nLast);
		return 0;

	}

	public int set(int nIndex, String s) {
		// Unlike get, this does not check the index, so Vector throws when it is out of range.
		items.setElementAt(s, nIndex);
		return 0;
	}

	public int size() {
		return items.size();
	}

	public void clear() {
		items.setSize(0);
	}

	public int getInt(int nIndex) {
		int nVal = 0;
		try {
			nVal = Integer.parseInt(get(nIndex));
		} catch (Exception ex) {
		}
		return nVal;
	}

	public int lengthAt(int nIndex) {
		return get(nIndex).length();
	}

	public int indexOf(String sKey) {
		// Compares with equals and returns -1 when absent.
		return items.indexOf(sKey);
	}

	public int indexOf(String sKey, int nStart) {
		return items.indexOf(sKey, nStart);
	}

	public int remove(int nIndex) {
		if (nIndex >= 0 && nIndex < items.size())
			items.removeElementAt(nIndex);
		return 0;
	}

	public String[] toArray() {
		return (String[]) items.toArray(new String[0]);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		if (items.size() > 0) {
			sb.append(items.elementAt(0).toString());
			for (int i = 1; i < items.size(); i++) {
				sb.append(",");
				sb.append(items.elementAt(i).toString());
			}
		}
		sb.append("]");
		return sb.toString();
	}
}
