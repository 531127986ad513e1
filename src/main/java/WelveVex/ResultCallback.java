/*
 * Callback that receives results through nine onData overloads, three onUpdate and two onStatus,
 * plus onClose, onDrop and onError. The overloads differ only in their parameters, which range
 * from a count with a message, or a column type and name, to raw bytes, file data with a boolean
 * result array, or a string array of values.
 */
package WelveVex;

public interface ResultCallback
{
    public void onData(int count, String message);

    public void onData(String message, int colType, String colName);

    public void onUpdate(int index, String key);

    public void onStatus(int status, String message);

    public void onData(int headerNumber, String columnName, String headerValue);

    public void onClose(String table);

    public void onData(String temp, byte[] outputData);

    public void onUpdate(String key);

    public void onStatus(String message);

    public void onData(String filePath, String format, byte[] fileData, boolean[] result);

    public void onDrop(String name);

    public void onUpdate(String pos, String temp, byte[] fileData, boolean[] result);

    public void onData(String key, String attribute, byte[] fileData);

    public void onData(String[] values);

    public void onData(String pos, String nameStr, String parentTags, String[] values, boolean canIgnore);

    public void onData(byte[] fileData, String fileName, String uri, String value, String masterKey, String publicKey, boolean[] temp);

    public void onError(String message);
}
