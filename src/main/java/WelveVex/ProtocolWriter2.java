/*
 * Contract for a writer that serialises booleans, integers, strings, tagged and key-value items,
 * lines and raw bytes, and reports on its output through size, isClosed and toText.
 */
package WelveVex;

import java.io.IOException;

public interface ProtocolWriter2 {
    void writeBoolean(boolean request);
    void writeKeyValue(String value, String remoteValue);
    void writeNamedString(String response, String name);
    void writeTagged(int tag, String name);
    void writeInt(int intValue);

    void flush();
    int size();
    void writeString(String value);
    boolean isClosed();
    /**
     * Only the line, raw and byte writes declare IOException.
     */
    void writeLine(String value) throws IOException;
    void writeRaw(String str) throws IOException;
    void writeBytes(byte[] bytes, int startIndex, int length) throws IOException;
    String toText();
}
