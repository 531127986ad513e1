/*
 * Checked exception that carries only a message string.
 */
package WelveVex;

public class StreamException2 extends Exception {

  public StreamException2(String message) {
    super(message);
  }
}
