/*
 * ResponseSource that refuses all use: the constructor throws a DatabaseException, so no instance
 * can be built, and respond, close and load throw the same exception.
 */
package WelveVex;

import java.io.InputStream;

class UnsupportedRichTemplate
  implements ResponseSource
{
  public UnsupportedRichTemplate(String name, String value)
    throws DatabaseException
  {
    throw new DatabaseException("rsb:rich_template", "Not supported in this edition.");
  }
  
  /**
   * The only member here that does not throw; it returns null.
   */
  @Override
  public ScriptOperation getResponse()
  {
    return null;
  }
  
  @Override
  public void respond(ScriptExecutionContext context)
    throws DatabaseException
  {
    throw new DatabaseException("rsb:rich_template", "Not supported in this edition.");
  }
  
  public void close()
    throws DatabaseException
  {
    throw new DatabaseException("rsb:rich_template", "Not supported in this edition.");
  }
  
  public void load(InputStream stream)
    throws DatabaseException
  {
    throw new DatabaseException("rsb:rich_template", "Not supported in this edition.");
  }
}
