package WelveVex;

/**
 * Single-method callback that receives a String value.
 */
public interface Sink
{
	public void accept(String value);
}
