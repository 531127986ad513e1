package WelveVex;

/**
 * Adds no state; both constructors pass straight to ValidationException.
 */
public class OAuthException extends ValidationException {

  /**
   * Creates a new exception without a description.
   */
  public OAuthException() {
    super();
  }

  /**
   * Creates a new exception with the given description.
   * 
   * @param description the exception description.
   */
  public OAuthException(final String description) {
    super(description);
  }
}
