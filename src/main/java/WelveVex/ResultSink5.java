/*
 * Output contract for results: typed send methods (boolean, string, null, object, int, array), a
 * field read, key and end markers, and flush and close steps.
 */
package WelveVex;

public interface ResultSink5
{
    public void sendBoolean(String key, String value, boolean value2) throws Exception;

    public void sendString(String key, String value);

    public void readField(String key, String value, String s, boolean[] c, StringBuilder s2);

    public void sendNull(String key, String value);

    public void sendObject(String key, String object, Object o) throws Exception;

    public void sendEnd() throws Exception;

    public void sendKey(String key) throws Exception;

    public void flushSend() throws Exception;

    public void closeSend() throws Exception;

    public void sendInt(String key, int value, boolean[] c);

    public void sendArray(String key, String array, Object[] arr);

}
