/*
 * Callback interface for null flags at an index, a count, named typed values, string arrays and
 * binary data with length.
 */
package WelveVex;

public interface ValueEventListener
{
    void onNulls(int index, boolean[] flags);
    
    void onCount(int count);
    
    void onNamedValues(String name, int index, int type, String value, boolean[] flags);
    
    void onStrings(String[] values, boolean[] flags);
    
    void onBinary(byte[] data, String name, long length, int type);
}
