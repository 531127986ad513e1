/*
 * Database exception whose first argument is always empty; the wrapping form reuses the source's
 * message and keeps it as cause.
 */
package WelveVex;

public class EngineException2 extends DatabaseException
{

 public EngineException2(String message)
 {
  super("",message);
 }

 public EngineException2(Exception source)
 {
  super("",source.getMessage(),source);
 }

}
