/*
 * Keeps a stack of ints in an array that starts at 16 slots and doubles when full; pop and peek
 * need a non-empty stack.
 */
package WelveVex;

class IntStack4 {
	private int[] items = new int[16];
	private int capacity = 16;
	private int count = 0;
	public void clear() {
		count = 0;
	}
	public void push(int item) {
		items[count++] = item;
		// Growing right after the write leaves a free slot for the next push: the 16th push fills
		// index 15 and capacity becomes 32.
		if (count == capacity) {
			capacity *= 2;
			int[] b = new int[capacity];
			System.arraycopy(items, 0, b, 0, count);
			items = b;
		}
	}
	public int pop() {
		return items[--count];
	}
	public int peek() {
		return items[count - 1];
	}
	public int size() {
		return count;
	}
}
