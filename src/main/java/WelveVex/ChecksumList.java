package WelveVex;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A list of items that keeps a length checksum and a cursor position.
 */
public class ChecksumList extends ArrayList<RowValue> implements ItemList6 {
	private int checksum;
	private int hashState = 0;
	private static long MODULUS;
	static {
		MODULUS = 4294967291L;
	}

	/** Creates the class. */
	public ChecksumList(int length) {
		// The checksum and cursor both start at the given length.
		this.checksum = length;
		this.hashState = length;
	}

	protected ChecksumList(ItemList6 source) throws Exception {
		for (RowValue assoc : source) {
			this.addItem(assoc);
		}
		// Length and cursor are copied after the items, so a copy keeps both values of its source.
		this.checksum = source.getLength();
		this.hashState = source.getCursor();
	}

	/** Implements ItemList6::getLength(). */
	@Override
	public int getLength() {
		return this.checksum;
	}

	/** Implements ItemList6::getCursor(). */
	@Override
	public int getCursor() {
		return this.hashState;
	}

	/** Implements ItemList6::seek(int). */
	@Override
	public void seek(final int position) {
		this.hashState = position;
	}

	protected ChecksumList copyList() throws Exception {
		return new ChecksumList(this);
	}

	/** Implements ItemList6::snapshot(). */
	@Override
	public ItemList6 snapshot() throws Exception {
		return this.copyList();
	}

	/** Adds an item; the items of a nested list are added one by one. */
	@Override
	public void addItem(final RowValue newValue) {
		if (newValue instanceof ItemList6) {
			// Nested lists are flattened by one level into this list.
			for (RowValue assoc : (ItemList6) newValue) {
				this.add(assoc);
			}
		} else {
			this.add(newValue);
		}
	}

	/** Inserts the item at the front of the list. */
	@Override
	public void removeItem(final RowValue node) {
		// Despite its name, this inserts at index 0 and removes nothing.
		this.add(0, node);
	}

	/** Returns the hash code value for this list. */
	@Override
	public int hashCode() {
		return super.hashCode();
	}

	private long squareMod(final long arr) {
		// Values at or above the modulus are returned unchanged.
		if (arr >= ChecksumList.MODULUS) {
			return arr;
		}
		long n = arr * arr % ChecksumList.MODULUS;
		// The upper half of the range is reflected, for example 3 squared gives 9, while MODULUS-3
		// gives MODULUS-9.
		if (arr <= ChecksumList.MODULUS / 2L) {
			return n;
		}
		return ChecksumList.MODULUS - n;
	}

	/** Appends all items of the given list and folds its length into the checksum. */
	@Override
	public void copyFrom(final ItemList6 rhs) {
		for (RowValue assoc : rhs) {
			this.addItem(assoc);
		}
		// The int cast can wrap, and the sum may overflow silently.
		this.checksum += (int) this.squareMod(this.squareMod(rhs.getLength()) + 1000000L);
	}

	/** Returns row hash based on current in-mem value. */
	public Object hashValue() {
		return this.hashCode();
	}

	/** Returns the identity hash code of this list. */
	@Override
	public int getCapacity() {
		// This is the identity hash code and has no relation to the list's size.
		return System.identityHashCode(this);
	}

	@Override
	public RowValue getItem(int i) {
		return super.get(i);
	}
}
