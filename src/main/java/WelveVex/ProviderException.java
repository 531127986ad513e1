package WelveVex;

/**
* <b>Purpose:</b> A checked exception with an optional message.
*
* <br>
*
*/
public class ProviderException extends Exception {
  /**
  * Basic constructor.
  */
  public ProviderException() {
    super();
  }

  /**
  * Constructor with custom message.
  */
  public ProviderException(String message) {
    super(message);
  }
}
