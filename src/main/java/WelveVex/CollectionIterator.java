package WelveVex;

import java.util.Iterator;

/**
 * ChannelIterator over a java.util.Iterator; as a Valued, isSet() tells whether a next element is
 * there.
 */
class CollectionIterator implements ChannelIterator, Valued {
	private final Iterator iterator;
	private Object current = null;

	CollectionIterator(Iterator iterator) {
		this.iterator = iterator;
	}

	public boolean isPresent() {
		return iterator.hasNext();
	}

	public boolean isSet() {
		return isPresent();
	}

	public Object getValue() {
		current = iterator.next();
		return current;
	}

	public boolean moveNext() {
		if (!iterator.hasNext())
			return false;
		current = iterator.next();
		return true;
	}

	public Object getKey() {
		return current;
	}
}
