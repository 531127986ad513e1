package WelveVex;

/**
 * Writes a response that the operation prepared as bytes in the options (outputBytes), such as
 * the WSDL, the operation info or an Excel web query; the items themselves are not written.
 */
public class RawFormatter implements ErrorListener2
{
   private boolean written = false;

   /**
    * The prepared bytes have no preamble; they are written once, at the end.
    */
   @Override
   public void handleWarning(ScriptExecutionContext context) throws DatabaseException
   {
      // nothing to write before the items
   }

   /**
    * Items are part of the prepared bytes, so they are not written one by one.
    */
   @Override
   public void handle(ScriptExecutionContext context, Appender item) throws DatabaseException
   {
      // nothing to write per item
   }

   @Override
   public void handleError(ScriptExecutionContext context) throws DatabaseException
   {
      if (this.written) {
         return;
      }
      byte[] bytes = context.options.outputBytes;
      try {
         if (bytes != null && context.responseStream != null) {
            context.responseStream.write(bytes);
            context.responseStream.flush();
         }
         this.written = true;
      }
      catch (Exception ex) {
         throw new DatabaseException("rsb:raw_response", "Unable to write the response. The write failed because of the following error." + SqlException2.messageOf(ex));
      }
   }

   @Override
   public void handleErrorWithCause(ScriptExecutionContext context, DatabaseException error) throws DatabaseException
   {
      throw error;
   }
}
