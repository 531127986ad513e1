/*
 * Forwards every connection operation, from catalog and table metadata lookups through statement
 * preparation and execution to transaction control, to one of two wrapped ConnectionFacade
 * objects. Each method decides afresh at call time by testing handler: non-null sends the call to
 * delegate, null sends it to primary, so assigning handler reroutes all later calls at once. The
 * test reads handler but calls delegate, so delegate must be assigned no later than handler.
 * getParent3 skips the test and returns primary whichever route is active, and subclasses supply
 * initialize.
 */
package WelveVex;

import java.lang.reflect.InvocationHandler;

public abstract class DelegatingConnection implements ConnectionFacade
{
   /**
    * Receives calls while handler is null; getParent3 returns it even while calls are routed to
    * delegate.
    */
   protected ConnectionFacade primary = null;

   protected ConnectionProperties state = null;

   /**
    * Receives every forwarded call while handler is non-null; it is not null-checked, so handler
    * set with delegate null ends in a NullPointerException.
    */
   protected ConnectionFacade delegate = null;

   /**
    * Only whether it is null is read here; it serves as the switch between delegate and primary
    * and is never invoked by this class.
    */
   protected InvocationHandler handler = null;

   public ConnectionFacade getParent3() throws Exception
   {
      return primary;
   }

   /**
    * Reports the fetch size of the active connection only, so the result can change when handler
    * is set or cleared between calls.
    */
   public int getFetchSize() throws Exception
   {
      if (handler != null)
      {
         return delegate.getFetchSize();
      }
      else
      {
         return primary.getFetchSize();
      }
   }

   /**
    * Only the active connection is asked; with handler set, the closed state of primary is not
    * consulted.
    */
   public boolean isClosed() throws Exception
   {
      if (handler != null)
      {
         return delegate.isClosed();
      }
      else
      {
         return primary.isClosed();
      }
   }

   public NameList[] getCatalogs2() throws Exception
   {
      if (handler != null)
      {
         return delegate.getCatalogs2();
      }
      else
      {
         return primary.getCatalogs2();
      }
   }

   public SchemaDescriptor[] getTables2(String schemaPattern) throws Exception
   {
      if (handler != null)
      {
         return delegate.getTables2(schemaPattern);
      }
      else
      {
         return primary.getTables2(schemaPattern);
      }
   }

   public TableInfo2[] getProcedures2(String catalogName, String schemaName,
         String procedure, String[] types) throws Exception
   {
      if (handler != null)
      {
         return delegate.getProcedures2(catalogName, schemaName, procedure,
               types);
      }
      else
      {
         return primary.getProcedures2(catalogName, schemaName, procedure,
               types);
      }
   }

   public ColumnInfo2[] getColumns2(String catalogName, String schemaName,
         String table) throws Exception
   {
      if (handler != null)
      {
         return delegate.getColumns2(catalogName, schemaName, table);
      }
      else
      {
         return primary.getColumns2(catalogName, schemaName, table);
      }
   }

   public PrimaryKeyInfo[] getIndexes3(String catalogName, String schemaName,
         String tableName) throws Exception
   {
      if (handler != null)
      {
         return delegate.getIndexes3(catalogName, schemaName, tableName);
      }
      else
      {
         return primary.getIndexes3(catalogName, schemaName, tableName);
      }
   }

   public ForeignKeyInfo[] getForeignKeys2(String catalog, String schema,
         String table, int resolution) throws Exception
   {
      if (handler != null)
      {
         return delegate
               .getForeignKeys2(catalog, schema, table, resolution);
      }
      else
      {
         return primary.getForeignKeys2(catalog, schema, table, resolution);
      }
   }

   public ImmutableCatalogEntry[] getPrimaryKeys2(String catalog,
         String schema, String table) throws Exception
   {
      if (handler != null)
      {
         return delegate.getPrimaryKeys2(catalog, schema, table);
      }
      else
      {
         return primary.getPrimaryKeys2(catalog, schema, table);
      }
   }

   public ProcedureParamInfo[] fetchProcedureParameters(String catalogName,
         String schemaPattern, String procedurePattern) throws Exception
   {
      if (handler != null)
      {
         return delegate.fetchProcedureParameters(catalogName, schemaPattern,
               procedurePattern);
      }
      else
      {
         return primary.fetchProcedureParameters(catalogName, schemaPattern,
               procedurePattern);
      }
   }

   public LookupSpec[] fetchProcedures(String catalogName,
         String schemaPattern, String tableNamePattern) throws Exception
   {
      if (handler != null)
      {
         return delegate.fetchProcedures(catalogName, schemaPattern,
               tableNamePattern);
      }
      else
      {
         return primary.fetchProcedures(catalogName, schemaPattern,
               tableNamePattern);
      }
   }

   /**
    * The returned handle comes from the active connection, while executeQuery, executeStatement
    * and release each route by the handler test at their own call time; changing handler between
    * preparing and using a handle sends it to the other connection.
    */
   public CdcReader prepareQuery(Binding metaData) throws Exception
   {
      if (handler != null)
      {
         return delegate.prepareQuery(metaData);
      }
      else
      {
         return primary.prepareQuery(metaData);
      }
   }

   public ResultMetadata executeQuery(CdcReader handle) throws Exception
   {
      if (handler != null)
      {
         return delegate.executeQuery(handle);
      }
      else
      {
         return primary.executeQuery(handle);
      }
   }

   public ResultSet2 executeStatement(CdcReader handle, ParamList parameters,
         int fetchTimeout) throws Exception
   {
      if (handler != null)
      {
         return delegate.executeStatement(handle, parameters, fetchTimeout);
      }
      else
      {
         return primary.executeStatement(handle, parameters, fetchTimeout);
      }
   }

   /**
    * begin, commit and rollback route independently, so a transaction begun on one connection is
    * committed or rolled back there only if handler is unchanged in between.
    */
   public void begin() throws Exception
   {
      if (handler != null)
      {
         delegate.begin();
      }
      else
      {
         primary.begin();
      }
   }

   public void commit() throws Exception
   {
      if (handler != null)
      {
         delegate.commit();
      }
      else
      {
         primary.commit();
      }
   }

   /**
    * Like its siblings, this method uses delegate when handler is set, otherwise primary.
    */
   public void rollback() throws Exception
   {
      if (handler != null)
      {
         delegate.rollback();
      }
      else
      {
         primary.rollback();
      }
   }

   /**
    * Closes only the active connection; the other wrapped connection is left open or closed as it
    * was.
    */
   public void close() throws Exception
   {
      if (handler != null)
      {
         delegate.close();
      }
      else
      {
         primary.close();
      }
   }

   /**
    * Auto-commit is set only on the active connection, so after handler changes the other
    * connection keeps its own setting.
    */
   public void setAutoCommit(boolean autoCommit) throws Exception
   {
      if (handler != null)
      {
         delegate.setAutoCommit(autoCommit);
      }
      else
      {
         primary.setAutoCommit(autoCommit);
      }
   }

   public void flush() throws Exception
   {
      if (handler != null)
      {
         delegate.flush();
      }
      else
      {
         primary.flush();
      }
   }

   public void open() throws Exception
   {
      if (handler != null)
      {
         delegate.open();
      }
      else
      {
         primary.open();
      }
   }

   public void disconnect() throws Exception
   {
      if (handler != null)
      {
         delegate.disconnect();
      }
      else
      {
         primary.disconnect();
      }
   }

   /**
    * Like the other settings, applies only to the connection active at the time of the call.
    */
   public void setTimeout(int timeout) throws Exception
   {
      if (handler != null)
      {
         delegate.setTimeout(timeout);
      }
      else
      {
         primary.setTimeout(timeout);
      }
   }

   public void release(CdcReader pstmt) throws Exception
   {
      if (handler != null)
      {
         delegate.release(pstmt);
      }
      else
      {
         primary.release(pstmt);
      }
   }

   /**
    * Left to subclasses; this class never calls it.
    */
   public abstract void initialize() throws Exception;
}
