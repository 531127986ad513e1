/*
 * Growable stack of ints held in an array that doubles when full; push, pop and peek work at the
 * top, and get reads by position counted from the bottom.
 */
package WelveVex;

public class IntStack3 {
  private int[] values;
  private int   capacity;
  private int   size;

  public IntStack3() {
    this(64);
  }

  public IntStack3(int initialCapacity) {
    values    = new int[initialCapacity];
    capacity  = initialCapacity;
    size      = 0;
  }

  private void grow() {
    // Copies only the first size entries; with the default capacity of 64, the 65th push grows the
    // array to 128.
    int[] tmp = new int[capacity * 2];
    System.arraycopy(values, 0, tmp, 0, size);
    values = tmp;
    capacity *= 2;
  }

  public void push(int val) {
    if(size == capacity) {
      grow();
    }
    values[size] = val;
    size++;
  }

  /**
   * Nothing is checked here, so pop on an empty stack throws ArrayIndexOutOfBoundsException.
   */
  public int pop() {
    size--;
    return values[size];
  }

  public int peek() {
    return values[size-1];
  }

  public int get(int index) {
    return values[index];
  }

  public int depth() {
    return size;
  }

  public boolean isEmpty() {
    return (size == 0);
  }

  public void clear() {
    // Only resets the count; old values stay in the array until later pushes overwrite them.
    size = 0;
  }

}
