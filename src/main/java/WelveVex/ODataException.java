/*
 * DriverException subtype whose constructors pair a message with either detail text or a causing
 * exception.
 */
package WelveVex;

public class ODataException extends DriverException {
   public ODataException(String message, String detail) {
      super(message, detail);
   }

   public ODataException(String message, Exception cause) {
      super(message, cause);
   }
}
