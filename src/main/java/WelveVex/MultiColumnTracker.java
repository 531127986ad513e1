/*
 * Keeps three parallel string lists with one shared cursor. The getters and setters read and write
 * the same position in each list. advance grows all three lists by one and moves the cursor to the
 * new last slot. clone gives the copy its own lists.
 */
package WelveVex;

public class MultiColumnTracker implements Cloneable {

	private int index;
	private StringList firstStore = new StringList();
	private StringList secondStore = new StringList();
	private StringList thirdStore = new StringList();
	
	public MultiColumnTracker() {
		index = 0;
	}
	
	public int size() {
		return firstStore.size();
	}
	
	public int getIndex() {
		return index;
	}
	
	/**
	 * A new tracker has size 0, so advance or setSize must run before the first read or write at
	 * the cursor.
	 */
	public String getFirstValue() {
		return firstStore.get(index);
	}
	
	public String getSecondValue() {
		return secondStore.get(index);
	}
	
	public String getThirdValue() {
		return thirdStore.get(index);
	}
	
	
	/**
	 * Resizes all three lists to the given length, keeping them equal in size.
	 */
	public void setSize(int size) {
		// Resizing all three lists together keeps them equal in length, which every cursor access
		// relies on.
		firstStore.resize(size);
		secondStore.resize(size);
		thirdStore.resize(size);
	}
	
	public void setIndex(int index) {
		this.index = index;
	}
	
	public void setFirstValue(String value) {
		firstStore.set(index, value);
	}
	
	public void setSecondValue(String value) {
		secondStore.set(index, value);
	}
	
	public void setThirdValue(String value) {
		thirdStore.set(index, value);
	}
	
	public void advance() {
		setSize(size() + 1);
		// After growing, the cursor points at the new last slot, so size 2 becomes 3 and index
		// becomes 2.
		index = size() -1;
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		MultiColumnTracker copy = (MultiColumnTracker) super.clone();
		copy.firstStore = copyOf(firstStore);
		copy.secondStore = copyOf(secondStore);
		copy.thirdStore = copyOf(thirdStore);
		return copy;
	}
	
	/**
	 * Copies element by element into a new list sized to the source, so later changes to one list
	 * don't show in the other.
	 */
	private static StringList copyOf(StringList source) {
		StringList copy = new StringList();
		copy.resize(source.size());
		for (int i = 0; i < source.size(); i++) {
			copy.set(i, source.get(i));
		}
		return copy;
	}
	
	
	
}
