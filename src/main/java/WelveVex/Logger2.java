/*
 * Receives log text, or byte data with its lengths, at numeric levels.
 */
package WelveVex;

public interface Logger2
{
  void log(int level, String title, String text);
  
  void logData(int level, String message, String tag1, String type, byte[] data, int selected_length, int max_length);
}
