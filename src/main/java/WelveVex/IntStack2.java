/*
 * Growable int stack over an array that starts with 16 slots and doubles when full.
 */
package WelveVex;

class IntStack2
{
  private int[] elements;
  private int capacity;
  private int top;

  public IntStack2()
  {
    elements = new int[16];
    capacity = 16;
    top = 0;
  }

  public void clear()
  {
    top = 0;
  }

  public void push(int value)
  {
    // Growing as soon as a push fills the last slot keeps a free slot for the next write.
    elements[top++] = value;
    if (top == capacity) {
      capacity *= 2;
      int[] next = new int[capacity];
      System.arraycopy(elements, 0, next, 0, top);
      elements = next;
    }
  }

  public int pop()
  {
    return elements[--top];
  }

  public int peek()
  {
    return elements[top - 1];
  }
  
  public int size()
  {
	return top;  
  }
}
