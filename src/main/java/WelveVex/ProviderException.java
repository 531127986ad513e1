package WelveVex;

/**
* <b>Purpose:</b> A checked exception with an optional message, raised by the crypto providers and
* engines. It is a DatabaseException with an empty code; ProviderException is the same exception
* under the name its callers use.
*
* <br>
*
*/
public class ProviderException extends DatabaseException {
  /**
  * Basic constructor.
  */
  public ProviderException() {
    super("", null);
  }

  /**
  * Constructor with custom message.
  */
  public ProviderException(String message) {
    super("", message);
  }
}
