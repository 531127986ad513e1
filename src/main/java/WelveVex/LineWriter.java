/*
 * Output sink for lines: error text with a line number, raw bytes, and templated records.
 */
package WelveVex;

public interface LineWriter
{
    public void writeError(int lineNo, String output);
    public void writeBytes(byte[] lineBytes);
    public void writeRecord(int lineNo, String template,
        int count, String template2, String baseStart, String baseEnd, int totalLen);
}
