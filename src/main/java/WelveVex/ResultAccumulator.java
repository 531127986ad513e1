package WelveVex;

public class ResultAccumulator
{
	public int count;
	public Exception error;

	public ResultAccumulator()
	{
		count = 0;
	}

	/**
	 * Adds the other count; a non-null other error replaces any error held here.
	 */
	public void merge(ResultAccumulator other)
	{
		this.count += other.count;
		if(other.error != null)
			this.error = other.error;
	}
}
