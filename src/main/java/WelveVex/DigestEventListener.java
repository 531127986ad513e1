/*
 * Callback interface extending RecordWriter with start, middle and end text events and start and
 * end byte events.
 */
package WelveVex;

public interface DigestEventListener extends RecordWriter
{
    void onStartText(int index, String text);
    
    void onMiddleText(int index, String text);
    
    void onEndText(int index, String text);
    
    void onStartBytes(byte[] data);
    
    void onEndBytes(byte[] data);
}
