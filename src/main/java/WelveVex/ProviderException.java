package WelveVex;

/**
* <b>Purpose:</b> A checked exception with an optional message, raised by the crypto providers and
* engines. It is a FunctionException with an empty code; CryptoException2 is the same exception
* under the name its callers use.
*
* <br>
*
*/
public class ProviderException extends FunctionException {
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
