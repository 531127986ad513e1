package WelveVex;

/**
 * Walks the elements of a collection, such as the keys of a map, in either of two ways: while
 * isPresent() each getValue() returns the next element; or while moveNext() getKey() returns the
 * element moved to, as often as it is asked.
 */
interface ChannelIterator extends Valued2 {
	boolean isPresent();

	Object getValue();

	boolean moveNext();

	Object getKey();
}
