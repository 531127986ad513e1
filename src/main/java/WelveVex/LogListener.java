/*
 * Callback interface for log text, warnings, debug messages and level changes, plus notices of
 * settings, file writes, connections, frames, lines, progress and records.
 */
package WelveVex;

public interface LogListener
{
    public void logAt(int level, String info);

    public void logWarning(int level, String info);
	
	public void setLevel(int level);
	
	public void logDebugMessage(int level, String info);

    public void onSetting(String name, String info);

    public void writeFile(String path, byte[] chars);

    public void onConnect(String message, String key, String host, String port, String user, boolean hasPassword);

    public void onFrame(byte[] data, String message, String status, String host, boolean[] isSent);

    public void onLine(String info);

    public void onProgress(int info);

    public void onRecord(int info, long index, int data, byte[] errorCode);

}
