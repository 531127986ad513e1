package WelveVex;

/**
 * Pairs an int value with a modified flag that starts false.
 */
class IndexedFlag {
	int value;
	boolean modified = false;

	IndexedFlag(int index) {
		value = index;
	}
}
