package WelveVex;

/**
 * Receives every entry DebugLog writes: what is tracked and the values logged with it.
 */
public interface DebugListener
{
	public void onLog(String trackingWhat, Object[] values);
}
