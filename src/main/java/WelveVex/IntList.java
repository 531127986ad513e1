/*
 * Growable list of ints backed by an array; get reads that array directly. Example: capacity grows
 * from 10 to 15 to 22.
 */
package WelveVex;

public class IntList
{
	private int size = 0;
	private int[] data = null;

	public IntList()
	{
		clear();
	}

	public void clear()
	{
		size = 0;
		data = new int[10];
	}

	public int size()
	{
		return size;
	}

	public int get(int index)
	{
		return data[index];
	}

	public void add(int value)
	{
		if(size == data.length)
		{
			int[] grown = new int[data.length + (data.length / 2)];
			System.arraycopy(data, 0, grown, 0, data.length);
			data = grown;
		}
		data[size] = value;
		size++;
	}
}
