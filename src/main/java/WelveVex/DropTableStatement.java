/*
 * Runs a DROP TABLE statement through the connection facade. If the connection option is enabled,
 * it then resets the schema cache; a failed reset is logged and the statement result is still
 * returned.
 */
package WelveVex;

class DropTableStatement extends BaseStatement2
{
   @Override
   protected ResultSet2 executeQuery() throws Exception
   {
      DataMetadata mreq = new DataMetadata(query, maxRows, null, null);
      ConnectionFacade aconn = getFactory();

      preparedStatement = createStatement(aconn, mreq);
      ResultSet2 result = aconn.executeStatement(preparedStatement, parameters, flags);
      // The cache reset runs only after the statement has executed, and its exceptions are caught
      // so they never replace the statement result.
      if (connection.getBooleanOption(ConnectorProperty.ResetSchemaCacheOnDDL, false)) {
         try {
            resetSchemaCache();
         }
         catch (Exception ex) {
            String msg = "Resetting cache in DROP TABLE statement is failed. Error: " + StringUtils2.exceptionText(ex);
            connection.log(msg, 3, "META", "Cache ");
         }
      }

      return result;
   }

   @Override
   protected void initialize() throws Exception
   {
      super.initialize();
      // After base initialization, a finished statement on a connection without permission 1 is
      // rejected with an error that names the DROP operation.
      if (finished && !connection.hasPermission(1)) {
         throw Messages3.createException("DropTableStatement", "The provider does not allow the \"{0}\" operation.", new Object[]{"DROP"});
      }
   }
}
