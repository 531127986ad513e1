/*
 * Orders strings ignoring case through String.CASE_INSENSITIVE_ORDER; compare casts both arguments
 * to String first.
 */
package WelveVex;

import java.util.Comparator;

public class CaseInsensitiveComparator implements Comparator {

	public CaseInsensitiveComparator() {
	}

	public int compareText(String str1, String str2) {
		return String.CASE_INSENSITIVE_ORDER.compare(str1, str2);
	}

	@Override
	public int compare(Object arg0, Object arg1) {
		return compareText((String)arg0, (String)arg1);
	}

}
