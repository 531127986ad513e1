/*
 * Pairs a name with an integer index in public, mutable fields.
 */
package WelveVex;

class NamedIndex {
	public String name;
	public int index;

	public NamedIndex(String n, int i) {
		name = n;
		index = i;
	}
}
