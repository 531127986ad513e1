/*
 * Callback interface extending ByteSink3 with seven notifications, from server messages and error
 * or OK packets to result start, row data, end of data and status.
 */
package WelveVex;

public interface ResultListener6 extends ByteSink3 {

    void onServerMessage(String sectionName, int messageCode, String messageText);

    void onResultStart(String catalog, String schema, boolean byteArray, long stringValue, String unsignedLongValue);

    void onErrorPacket(int code, String number);

    void onOkPacket(int info);

    void onRowData(int length, long contentAsBytes, int contentAsNumber, byte[] data);

    void onEof(int info);

    void onStatus(int action, String actionString);
}
