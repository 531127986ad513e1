/*
 * Registers one method at slot 0, writeLog taking an int and a String, and forwards writeLogEntry
 * calls to it through invoke.
 */
package WelveVex;

public class WriteLogCommand extends AbstractCommand
{
 private static final int DEFAULT_LEVEL = 0;

 public WriteLogCommand(Object lowerContext) throws Exception
 {
  super(lowerContext,1);
  registerMethod(0,"writeLog",new Class[]
  {
   intClass,stringClass
  });
 }

 public void writeLogEntry(int logLevel_,String logText) throws Exception
 {
  invoke(0,logLevel_,logText);
 }
}
