/*
 * Callback for errors, raw data, and errors with position details.
 */
package WelveVex;

public interface ErrorListener3 {
	  void onError(int servetityAsByte, String in);
	  void onData(byte[] in);
	  void onErrorDetail(int servetityAsByte, String in, int line, String in2, 
			  String in3, String in4, int column);
}
