/*
 * An IOException subtype that can be thrown with or without a message.
 */
package WelveVex;

import java.io.IOException;

public class ValidationException extends IOException
{
  public ValidationException()
  {
    
  }

  public ValidationException(String message)
  {
    super(message);
  }

}
