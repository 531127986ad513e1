/*
 * Callbacks that receive error codes and messages, plus element and segment name/value events.
 */
package WelveVex;

public interface EdiErrorListener {
   void onError(int code, String message);

   void onElementStart(String name, String value, int index);

   void onElementEnd(String name, String value, int index);

   void onSegmentValue(String name, String value);

   void onSegmentEndValue(String name, String value);
}
