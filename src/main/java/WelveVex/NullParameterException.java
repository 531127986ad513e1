package WelveVex;

/**
 *  Thrown when a required parameter is null.
 */
public class NullParameterException extends IllegalArgumentException
{
  public NullParameterException(String message)
  {
    // The message is wrapped, so passing "name" yields "Parameter name cannot be null."
    super("Parameter " + message + " cannot be null.");
  }
}
