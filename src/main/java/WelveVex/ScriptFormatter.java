package WelveVex;

/**
 * Formats the response with a StringSource: its formatWithArgs text is written before the first
 * item, its format text for each item, and its toText text at the end.
 */
public class ScriptFormatter implements ErrorListener2
{
   private StringSource script;
   private StringBuffer outputBuffer = new StringBuffer();

   public ScriptFormatter(StringSource script)
   {
      this.script = script;
   }

   /**
    * The opening text is formatted against the input item of the request.
    */
   @Override
   public void handleWarning(ScriptExecutionContext context) throws DatabaseException
   {
      Appender input = context.currentData();
      String text = script.formatWithArgs(input == null ? null : new RssItemWrapper(input), new String[0]);
      if (text != null) {
         outputBuffer.append(text);
      }
      writeOutput(context);
   }

   @Override
   public void handle(ScriptExecutionContext context, Appender item) throws DatabaseException
   {
      String text = script.format(new RssItemWrapper(item));
      if (text != null) {
         outputBuffer.append(text);
      }
      writeOutput(context);
   }

   @Override
   public void handleError(ScriptExecutionContext context) throws DatabaseException
   {
      String text = script.toText();
      if (text != null) {
         outputBuffer.append(text);
      }
      writeOutput(context);
   }

   @Override
   public void handleErrorWithCause(ScriptExecutionContext context, DatabaseException error) throws DatabaseException
   {
      throw error;
   }

   /**
    * The buffer is only reset after a successful write.
    */
   private void writeOutput(ScriptExecutionContext context) throws DatabaseException
   {
      try {
         if (context.responseStream != null) {
            context.responseStream.write(ByteStrings.getUtf8Bytes(this.outputBuffer.toString()));
            context.responseStream.flush();
         }
         this.outputBuffer = new StringBuffer();
      }
      catch (Exception ex) {
         throw new DatabaseException("rsb:script_response", "Unable to write the formatted response. The write failed because of the following error." + SqlException2.messageOf(ex));
      }
   }
}
