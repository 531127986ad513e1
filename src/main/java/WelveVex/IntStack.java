/*
 * Growable int stack: push stores the value first and then doubles the array once it is full, so a
 * free slot always remains. pop and peek do no check for an empty stack.
 */
package WelveVex;

class IntStack
{
	private int[] data = new int[16];
	private int capacity = 16;
	private int size = 0;
	public void clear ()
	{
		this.size = 0;
	}

	public void push (int x)
	{
		this.data[this.size++] = x;

		if (this.size == this.capacity)
		{
			this.capacity *= 2;
			int[] newData = new int[this.capacity];
			System.arraycopy (this.data, 0, newData, 0, this.size);
			this.data = newData;
		}
	}
	public int pop ()
	{
		return data[--size];
	}
	public int peek ()
	{
		return data[size - 1];
	}
	public int getSize ()
	{
		return size;
	}
}
