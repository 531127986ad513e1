package WelveVex;

/**
 * Status callback: one method takes an int with text, the other a single int.
 */
public interface StatusListener3 {
	void onStatusText(int userDef1, String userDef2);

	void onStatusCode(int rowCount);

}
