/*
 * Wraps a ConnectionFacade so that calls authenticate through the OAuth client first and can be
 * repeated after a token failure. Most methods follow one pattern: authenticate for metadata
 * (CALL_TABLE_META) or data (CALL_TABLE_DATA) access, then call the delegate. When the delegate
 * throws a DatabaseException that StringUtil2.isOfType classes as an ODataException while
 * getInitiateMode() is not 0, the method calls markTokenExpired and calls itself again. A null
 * delegate yields a neutral result instead of an error. Some methods skip authentication and retry
 * and forward directly.
 */
package WelveVex;

public final class RetryingConnection extends OAuthClientBase implements Connection3, Options2, DirectoryProvider {
   private ConnectionFacade delegate;

   public RetryingConnection(ConfigSource res, ConnectionFacade delegate) {
      super(res);
      this.delegate = delegate;
   }

   @Override
   public boolean isClosed() throws Exception {
      this.authenticate(CallType.CALL_TABLE_META);

      try {
         // A missing delegate counts as closed.
         return this.delegate != null ? this.delegate.isClosed() : true;
      } catch (DatabaseException ex) {
         // Only an error classed as an ODataException with a non-zero initiate mode is retried.
         // Any other DatabaseException is rethrown, and exceptions of other types are not caught
         // here at all.
         if (StringUtil2.isOfType(ex, ODataException.class) && this.getInitiateMode() != 0) {
            this.markTokenExpired();
            // The retry is a fresh call, so it authenticates again before reaching the delegate,
            // and it retries again if that attempt fails the same way.
            return this.isClosed();
         } else {
            throw ex;
         }
      }
   }

   @Override
   public void setAutoCommit(boolean newValue) throws Exception {
      this.authenticate(CallType.CALL_TABLE_META);

      try {
         // Without a delegate, the new value is dropped without an error.
         if (this.delegate != null) {
            this.delegate.setAutoCommit(newValue);
         }
      } catch (DatabaseException ex) {
         if (StringUtil2.isOfType(ex, ODataException.class) && this.getInitiateMode() != 0) {
            this.markTokenExpired();
            // The method returns after the retry so the original exception is not rethrown; the
            // other void methods below do the same.
            this.setAutoCommit(newValue);
            return;
         }

         throw ex;
      }
   }

   @Override
   public void flush() throws Exception {
      this.authenticate(CallType.CALL_TABLE_META);

      try {
         if (this.delegate != null) {
            this.delegate.flush();
         }
      } catch (DatabaseException ex) {
         if (StringUtil2.isOfType(ex, ODataException.class) && this.getInitiateMode() != 0) {
            this.markTokenExpired();
            this.flush();
            return;
         }

         throw ex;
      }
   }

   @Override
   public void open() throws Exception {
      this.authenticate(CallType.CALL_TABLE_META);

      try {
         if (this.delegate != null) {
            // open, like the other void methods here, does nothing rather than failing when there
            // is no delegate.
            this.delegate.open();
         }
      } catch (DatabaseException ex) {
         if (StringUtil2.isOfType(ex, ODataException.class) && this.getInitiateMode() != 0) {
            this.markTokenExpired();
            this.open();
            return;
         }

         throw ex;
      }
   }

   @Override
   public void disconnect() throws Exception {
      this.authenticate(CallType.CALL_TABLE_META);

      try {
         if (this.delegate != null) {
            this.delegate.disconnect();
         }
      } catch (DatabaseException ex) {
         if (StringUtil2.isOfType(ex, ODataException.class) && this.getInitiateMode() != 0) {
            this.markTokenExpired();
            this.disconnect();
            return;
         }

         throw ex;
      }
   }

   @Override
   public ConnectionFacade getParent3() throws Exception {
      // This returns the delegate as is, possibly null, without authenticating.
      return this.delegate;
   }

   @Override
   public int getFetchSize() throws Exception {
      this.authenticate(CallType.CALL_TABLE_META);

      try {
         if (this.delegate != null) {
            // The delegate reports the fetch size; a missing delegate gives -1.
            return this.delegate.getFetchSize();
         }

         return -1;
      } catch (DatabaseException ex) {
         if (StringUtil2.isOfType(ex, ODataException.class) && this.getInitiateMode() != 0) {
            this.markTokenExpired();
            return this.getFetchSize();
         } else {
            throw ex;
         }
      }
   }

   @Override
   public void setTimeout(int timeout) throws Exception {
      this.authenticate(CallType.CALL_TABLE_META);

      try {
         if (this.delegate != null) {
            this.delegate.setTimeout(timeout);
         }
      } catch (DatabaseException ex) {
         if (StringUtil2.isOfType(ex, ODataException.class) && this.getInitiateMode() != 0) {
            this.markTokenExpired();
            this.setTimeout(timeout);
            return;
         }

         throw ex;
      }
   }

   @Override
   public void release(CdcReader safe) throws Exception {
      // The call is forwarded without authentication or retry, so any exception from the delegate
      // propagates unchanged.
      if (this.delegate != null) {
         this.delegate.release(safe);
      }
   }

   /**
    * Nothing happens here: close does not reach the delegate, whereas disconnect does.
    */
   @Override
   public void close() throws Exception {
   }

   @Override
   public NameList[] getCatalogs2() throws Exception {
      this.authenticate(CallType.CALL_TABLE_META);

      try {
         // With no delegate this returns an empty array rather than null, as do the other
         // authenticated catalog lookups.
         return this.delegate != null ? this.delegate.getCatalogs2() : new NameList[0];
      } catch (DatabaseException ex) {
         if (StringUtil2.isOfType(ex, ODataException.class) && this.getInitiateMode() != 0) {
            this.markTokenExpired();
            return this.getCatalogs2();
         } else {
            throw ex;
         }
      }
   }

   @Override
   public SchemaDescriptor[] getTables2(String filter) throws Exception {
      this.authenticate(CallType.CALL_TABLE_META);

      try {
         return this.delegate != null ? this.delegate.getTables2(filter) : new SchemaDescriptor[0];
      } catch (DatabaseException ex) {
         if (StringUtil2.isOfType(ex, ODataException.class) && this.getInitiateMode() != 0) {
            this.markTokenExpired();
            return this.getTables2(filter);
         } else {
            throw ex;
         }
      }
   }

   @Override
   public TableInfo2[] getProcedures2(String schema, String catalog, String procedure, String[] parameters) throws Exception {
      this.authenticate(CallType.CALL_TABLE_META);

      try {
         return this.delegate != null ? this.delegate.getProcedures2(schema, catalog, procedure, parameters) : new TableInfo2[0];
      } catch (DatabaseException ex) {
         if (StringUtil2.isOfType(ex, ODataException.class) && this.getInitiateMode() != 0) {
            this.markTokenExpired();
            return this.getProcedures2(schema, catalog, procedure, parameters);
         } else {
            throw ex;
         }
      }
   }

   @Override
   public ColumnInfo2[] getColumns2(String catalog, String schema, String table) throws Exception {
      this.authenticate(CallType.CALL_TABLE_META);

      try {
         return this.delegate != null ? this.delegate.getColumns2(catalog, schema, table) : new ColumnInfo2[0];
      } catch (DatabaseException ex) {
         if (StringUtil2.isOfType(ex, ODataException.class) && this.getInitiateMode() != 0) {
            this.markTokenExpired();
            return this.getColumns2(catalog, schema, table);
         } else {
            throw ex;
         }
      }
   }

   @Override
   public PrimaryKeyInfo[] getIndexes3(String tables, String files, String unique) throws Exception {
      // Unlike the other catalog lookups, this neither authenticates nor retries and returns null
      // without a delegate; getForeignKeys2 behaves the same way.
      return this.delegate != null ? this.delegate.getIndexes3(tables, files, unique) : null;
   }

   @Override
   public ForeignKeyInfo[] getForeignKeys2(String catalog, String schema, String table, int constraint) throws Exception {
      return this.delegate != null ? this.delegate.getForeignKeys2(catalog, schema, table, constraint) : null;
   }

   @Override
   public ImmutableCatalogEntry[] getPrimaryKeys2(String catalog, String schema, String table) throws Exception {
      this.authenticate(CallType.CALL_TABLE_META);

      try {
         return this.delegate != null ? this.delegate.getPrimaryKeys2(catalog, schema, table) : new ImmutableCatalogEntry[0];
      } catch (DatabaseException ex) {
         if (StringUtil2.isOfType(ex, ODataException.class) && this.getInitiateMode() != 0) {
            this.markTokenExpired();
            return this.getPrimaryKeys2(catalog, schema, table);
         } else {
            throw ex;
         }
      }
   }

   @Override
   public LookupSpec[] fetchProcedures(String catalog, String schema, String table) throws Exception {
      this.authenticate(CallType.CALL_TABLE_META);

      try {
         return this.delegate != null ? this.delegate.fetchProcedures(catalog, schema, table) : new LookupSpec[0];
      } catch (DatabaseException ex) {
         if (StringUtil2.isOfType(ex, ODataException.class) && this.getInitiateMode() != 0) {
            this.markTokenExpired();
            return this.fetchProcedures(catalog, schema, table);
         } else {
            throw ex;
         }
      }
   }

   @Override
   public ProcedureParamInfo[] fetchProcedureParameters(String catalog, String schema, String table) throws Exception {
      this.authenticate(CallType.CALL_TABLE_META);

      try {
         return this.delegate != null ? this.delegate.fetchProcedureParameters(catalog, schema, table) : new ProcedureParamInfo[0];
      } catch (DatabaseException ex) {
         if (StringUtil2.isOfType(ex, ODataException.class) && this.getInitiateMode() != 0) {
            this.markTokenExpired();
            return this.fetchProcedureParameters(catalog, schema, table);
         } else {
            throw ex;
         }
      }
   }

   @Override
   public CdcReader prepareQuery(Binding n) throws Exception {
      // prepareQuery and executeQuery forward without authentication or retry; of the query calls,
      // only executeStatement authenticates.
      return this.delegate != null ? this.delegate.prepareQuery(n) : null;
   }

   @Override
   public ResultMetadata executeQuery(CdcReader p) throws Exception {
      return this.delegate != null ? this.delegate.executeQuery(p) : null;
   }

   @Override
   public ResultSet2 executeStatement(CdcReader stmt, ParamList newLoc, int fileName) throws Exception {
      // Data access uses CALL_TABLE_DATA rather than the metadata call type that the catalog
      // methods use.
      this.authenticate(CallType.CALL_TABLE_DATA);

      try {
         if (this.delegate == null) {
            return null;
         } else {
            ResultSet2 r = this.delegate.executeStatement(stmt, newLoc, fileName);
            if (r != null) {
               // This registers the connection as the result's listener, so later callbacks from
               // the result reach this object.
               r.setListener(this);
            }

            return r;
         }
      } catch (DatabaseException ex) {
         if (StringUtil2.isOfType(ex, ODataException.class) && this.getInitiateMode() != 0) {
            this.markTokenExpired();
            // The retry re-executes the statement with the same arguments; a result is returned
            // only from an attempt that succeeded.
            return this.executeStatement(stmt, newLoc, fileName);
         } else {
            throw ex;
         }
      }
   }

   @Override
   public void begin() throws Exception {
      this.authenticate(CallType.CALL_TABLE_DATA);

      try {
         if (this.delegate != null) {
            this.delegate.begin();
         }
      } catch (DatabaseException ex) {
         if (StringUtil2.isOfType(ex, ODataException.class) && this.getInitiateMode() != 0) {
            this.markTokenExpired();
            this.begin();
            return;
         }

         throw ex;
      }
   }

   @Override
   public void commit() throws Exception {
      // commit calls ensureAuthenticated instead of authenticate with a call type, but its retry
      // path is the same as elsewhere.
      this.ensureAuthenticated();

      try {
         if (this.delegate != null) {
            this.delegate.commit();
         }
      } catch (DatabaseException ex) {
         if (StringUtil2.isOfType(ex, ODataException.class) && this.getInitiateMode() != 0) {
            this.markTokenExpired();
            this.commit();
            return;
         }

         throw ex;
      }
   }

   @Override
   public void rollback() throws Exception {
      // rollback forwards without authentication or retry, so no token handling happens before the
      // delegate is asked to undo work.
      if (this.delegate != null) {
         this.delegate.rollback();
      }
   }

   @Override
   public void handle(Object tokenValue) throws Exception {
      // The _nextpage_ensureoauth setting defaults to true; only a value that resolves to false
      // skips authenticateForQuery.
      boolean refreshOnPage = StringUtil2.toBoolean(this.getSetting("_nextpage_ensureoauth"), true);
      if (refreshOnPage) {
         this.authenticateForQuery();
      }
   }

   /**
    * Row callbacks need no handling here; only handle does any work.
    */
   @Override
   public void handleRow(NamedValue2 namedValue2) throws Exception {
   }

   @Override
   public ResultSet2 openDirectory(String name) throws Exception {
      // The directory calls authenticate for data access but do not retry. They return null or do
      // nothing when the delegate is not a DirectoryProvider, which includes a null delegate.
      this.authenticate(CallType.CALL_TABLE_DATA);
      return this.delegate instanceof DirectoryProvider ? ((DirectoryProvider)this.delegate).openDirectory(name) : null;
   }

   @Override
   public ResultSet2 openFile(String name) throws Exception {
      this.authenticate(CallType.CALL_TABLE_DATA);
      return this.delegate instanceof DirectoryProvider ? ((DirectoryProvider)this.delegate).openFile(name) : null;
   }

   @Override
   public void remove(String name) throws Exception {
      this.authenticate(CallType.CALL_TABLE_DATA);
      if (this.delegate instanceof DirectoryProvider) {
         ((DirectoryProvider)this.delegate).remove(name);
      }
   }
}
