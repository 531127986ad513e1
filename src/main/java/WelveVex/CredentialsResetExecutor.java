/*
 * Handles a reset command. The command's scope decides whether the connection's metadata store
 * closes its statements or reloads. A CREDENTIALS reset also re-synchronizes the token of each
 * OAuth connection up the parent chain. An empty result set is returned.
 */
package WelveVex;

class CredentialsResetExecutor extends BaseStatement2 {  

  @Override
  protected ResultSet2 executeQuery() throws Exception {
	  CacheCommand c = query.asReset();
	  
	  MetadataCacheStore o = ((CDataConnection)connectionProperties).getStatementExecutor();
	  if(o != null) {
		  if(c.isSchemaScope())
			  o.closeStatements();
		  else if(c.isConnectionScope())
			  o.loadRoot();
	  }
	  if(StringUtil2.equalsIgnoreCase(c.getCacheName(), "CREDENTIALS")) {
		 ConnectionFacade p = getFactory();
		 while(p != null) {
			 if(p instanceof OAuthConnection) {
				 try {
					((OAuthConnection)p).synchronizeToken();
					if(o != null && o instanceof MemoryMetadataStorage)
						o.loadRoot();
				} catch (Exception x) {
					 // A failed token sync is logged, not thrown, so later parents are still
					 // visited.
					 connection.logEvent(LogMessages.format("Parameter: {0}", new Object[]{"ResetOAuth failed. Error:" + StringUtil2.messageOf(x)}), 2, "EXEC", "Orignl");
				 }
			 }
			 p = p.getParent3();
		 }
	  }
	  return new ResultSetBuilder(connection, null).fetchCount(0).getResultSet();
  }
}
