/*
 * Callback interface extending MetaDataSink, with events for named string, text and key values at
 * an index, boolean arrays, bytes and names.
 */
package WelveVex;

public interface ResultEventListener extends MetaDataSink {
   void onString(String name, int index, String value);

   void onBooleans(String name, int index, boolean[] flags);

   void onBytes(String name, byte[] data, boolean flag);

   void onText(String name, int index, String value);

   void onKey(String name, int index, String value);

   void onName(String name);
}
