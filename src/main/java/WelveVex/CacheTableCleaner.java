/*
 * Clears cached metadata tables on request: accept reads CacheType and an optional Name from the
 * record. It takes the connection and its log from the record's "connection" object and opens one
 * statement context, which every drop or delete then reuses. ALL or an empty type drops all four
 * cache tables, and the other known types each target one table, where TABLECOLUMNS and
 * PROCEDUREPARAMETERS delete only one name's rows when Name is set. Each helper skips absent
 * tables and logs its failures instead of throwing, and an unrecognised CacheType does nothing.
 */
package WelveVex;

import java.sql.Types;

final class CacheTableCleaner implements Visitable2 {
	/**
	 * Set by accept before any helper runs; dropTable and deleteRows read it for the user
	 * connection id in their log messages.
	 */
	private DriverConnection connection;
	/**
	 * May be null, in which case the helpers log nothing.
	 */
	private Logger3 log;
	
	@Override
	public String describe() {
		return null;
	}

	@Override
	public void accept(RecordStore record) throws DatabaseException {
		String cacheType = record.readString("CacheType");
		connection = (DriverConnection) record.getObjectValue("connection");
		log = connection.getLog();
		ConnectionFacade stmt;
		try{
			// Only a failure to open the context ends accept with a DatabaseException; failures
			// after this point are logged by the helpers.
			stmt = connection.createContext(false);
		}catch (Exception e) {
			throw new DatabaseException("", StringUtils2.toStackTrace(e), e);
		}
		
		// Matching ignores case, so "all" as well as a null or empty CacheType clears all four
		// tables.
		if (StringUtils2.equalsIgnoreCase("ALL", cacheType) || StringUtils2.isEmpty(cacheType)) {
			dropTable(stmt, "sys_tables");
			dropTable(stmt, "sys_sps");
			dropTable(stmt, "sys_tablecolumns");
			dropTable(stmt, "sys_spparams");
		} else if(StringUtils2.equalsIgnoreCase("TABLES", cacheType)){
			dropTable(stmt, "sys_tables");
		} else if(StringUtils2.equalsIgnoreCase("PROCEDURES", cacheType)) {
			dropTable(stmt, "sys_sps");
		} else if(StringUtils2.equalsIgnoreCase("TABLECOLUMNS", cacheType)){
			String name = record.readString("Name");
			// Without a Name the whole table is dropped; with Name "Orders" this runs DELETE FROM
			// [sys_tablecolumns] WHERE [TableName] = @p1 with p1 = "Orders".
			if (StringUtils2.isEmpty(name)) {
				dropTable(stmt, "sys_tablecolumns");
			} else {
				deleteRows(stmt, "sys_tablecolumns", "TableName", name);
			}
      } else if(StringUtils2.equalsIgnoreCase("PROCEDUREPARAMETERS", cacheType)){
         String name = record.readString("Name");
         if (StringUtils2.isEmpty(name)) {
            dropTable(stmt, "sys_spparams");
         } else {
            deleteRows(stmt, "sys_spparams", "ProcedureName", name);
         }
      }
	}

	private boolean tableExists(ConnectionFacade stmt, String tableName){
	    try{
	    	// A table counts as present only when it reports at least one column; a null result or
	    	// any exception counts as absent, and the caller then skips it silently.
	    	ColumnInfo2[] tempCols = stmt.getColumns2(null, null, tableName );
	    	return tempCols != null &&
	    				   tempCols.length > 0;
	    	}catch (Exception e) {
			
		}
	    return false;
	}
	
	private void deleteRows(ConnectionFacade stmt, String tableName, String findCol, String findVal) {
		if( !tableExists(stmt, tableName) )
	    	return;
	    ResultSet2 result = null;
		CdcReader prep = null;
		// Declared outside the try so the error log can include the statement text built so far.
		StringBuilder sb = new StringBuilder();
		try{
			ParamList params = new ParamList();
			sb.append("DELETE FROM [").append(tableName).append("]");
			// The value is bound as VARCHAR parameter p1 rather than joined into the SQL; if the
			// column or the value is empty, the WHERE is left off and every row is deleted.
			if (!StringUtils2.isEmpty(findCol) && !StringUtils2.isEmpty(findVal)) {
				sb.append(" WHERE ").append("[").append(findCol).append("]").append(" = @p1");
				params.add(new ColumnValue("p1", Types.VARCHAR, findVal ));
		    }
			
			ParsedStatement parseStmt = ParsedStatement.parse(sb.toString());
			prep = stmt.prepareQuery(new DataMetadata( parseStmt, 1));
			result = stmt.executeStatement(prep, params, 0);
			if (log != null) {
				log.log(3, "", "[{0}|Q-Id]\t[{2}|{3}] Cleared the cache table '{1}.'", new String[] { connection.getUserConnectionId(), tableName, "META", "Cache " }, "META", "Cache ");
			}
		}catch( Exception e){
			if (log != null) {
				log.log(1, "",
						"[{0}|Q-Id]\t[{4}|{5}] Unable to delete rows from the cache table '{1}'. Query:'{2}', Error: '{3}'", new String[] {
								connection.getUserConnectionId(), tableName, sb.toString(), StringUtils2.toStackTrace(e),
								"META", "Cache " }, "META", "Cache ");
			}
		}finally {
			
			// The result is closed before the prepared statement, and close errors are ignored so
			// they cannot replace the outcome already logged.
			if( result != null ){
				try{ result.close(); }catch(Exception e){}
			}
			
			if( prep != null ){
				try{ prep.close(); }catch(Exception e){}
			}
		}
	}
	
	private void dropTable(ConnectionFacade stmt, String tableName) {
		if( !tableExists(stmt, tableName) )
	    	return;
	    ResultSet2 result = null;
		CdcReader prepare = null;
		StringBuilder sb = new StringBuilder();
		try{
			ParamList params = new ParamList();
			// IF EXISTS keeps the statement from failing if the table is gone by the time it runs
			// after the existence check.
			sb.append("DROP TABLE IF EXISTS [").append(tableName).append("]");
			ParsedStatement parseStmt = ParsedStatement.parse(sb.toString());
			prepare = stmt.prepareQuery(new DataMetadata(parseStmt, 1));
			result = stmt.executeStatement(prepare, params, 0);
			if (log != null) {
				log.log(3, "", "[{0}|Q-Id]\t[{2}|{3}] Dropped the cache table '{1}'.", new String[] { connection.getUserConnectionId(), tableName, "META", "Cache " }, "META", "Cache ");
			}
		}catch( Exception e){
			if (log != null) {
				log.log(1, "",
						"[{0}|Q-Id]\t[{4}|{5}] Unable to drop the cache table '{1}'. Query:'{2}', Error: '{3}'", new String[] {
								connection.getUserConnectionId(), tableName, sb.toString(), StringUtils2.toStackTrace(e),
								"META", "Cache " }, "META", "Cache ");
			}
		}finally {
			if( result != null ){
				try{ result.close(); }catch(Exception e){}
			}
			
			if( prepare != null ){
				try{ prepare.close(); }catch(Exception e){}
			}
		}
	}

}
