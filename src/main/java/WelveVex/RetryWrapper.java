/*
 * Forwards connection, metadata, statement and file calls to one delegate, adding recovery only
 * when the session passed to the constructor is a ClusterConnection2. On a failure, the handler is
 * shown both the exception and the delegate. If it returns true, the delegate is rolled back and,
 * in most methods, committed before one more attempt; if it returns false, the original exception
 * is rethrown. The retried attempt is not guarded, so its exception reaches the caller. Statement
 * execution re-prepares its reader after the reset, and the directory calls return null when the
 * delegate is no DirectoryProvider.
 */
package WelveVex;

// Wraps a connection; when the recovery handler accepts a failure, the connection is reset and the call is retried once.
public class RetryWrapper implements ConnectionFacade, DirectoryProvider
{
  /**
   * The wrapped connection is never reassigned, so a retry reuses the same object after the reset.
   */
  private ConnectionFacade delegate;
  /**
   * Stays null unless the session was a ClusterConnection2, and null means every call is a plain
   * pass-through.
   */
  private ClusterConnection2 recovery;

  public RetryWrapper(SessionContext connection, ConnectionFacade delegate)
  {
    this.delegate = delegate;
    if (connection instanceof ClusterConnection2)
      this.recovery = ((ClusterConnection2)connection);
  }

  /**
   * Returns the raw delegate, whose calls bypass the recovery logic here.
   */
  public ConnectionFacade getParent3()
    throws Exception
  {
    return this.delegate;
  }

  public int getFetchSize() throws Exception
  {
    // Recovery pattern shared by the read methods below: try once and ask handleFailure. On true,
    // roll back, commit and call again; on false, rethrow the first exception. For example, a
    // first attempt that throws, a handler returning true and a second attempt that succeeds give
    // the second result; if the second attempt throws, that exception escapes.
    if (this.recovery != null) {
      try {
        return this.delegate.getFetchSize();
      } catch (Exception localException) {
        if (this.recovery.handleFailure(localException, this.delegate)) {
          // The rollback and commit are made on the delegate directly, not through this wrapper,
          // so they are not retried themselves.
          this.delegate.rollback();
          this.delegate.commit();
          return this.delegate.getFetchSize();
        }
        throw localException;
      }
    }

    // Without a handler, any exception reaches the caller unchanged.
    return this.delegate.getFetchSize();
  }

  /**
   * Even the closed-state check goes through recovery, so a failing check can trigger a reset.
   */
  public boolean isClosed() throws Exception {
    if (this.recovery != null) {
      try {
        return this.delegate.isClosed();
      } catch (Exception localException) {
        if (this.recovery.handleFailure(localException, this.delegate)) {
          this.delegate.rollback();
          this.delegate.commit();
          return this.delegate.isClosed();
        }
        throw localException;
      }
    }

    return this.delegate.isClosed();
  }

  /**
   * Catalog listing takes the standard path, and a second failure after the reset is not caught.
   */
  public NameList[] getCatalogs2() throws Exception {
    if (this.recovery != null) {
      try {
        return this.delegate.getCatalogs2();
      } catch (Exception localException) {
        if (this.recovery.handleFailure(localException, this.delegate)) {
          this.delegate.rollback();
          this.delegate.commit();
          return this.delegate.getCatalogs2();
        }
        throw localException;
      }
    }

    return this.delegate.getCatalogs2();
  }

  /**
   * schemaPattern is the only filter here, and it is passed unchanged to both attempts.
   */
  public SchemaDescriptor[] getTables2(String schemaPattern) throws Exception {
    if (this.recovery != null) {
      try {
        return this.delegate.getTables2(schemaPattern);
      } catch (Exception localException) {
        if (this.recovery.handleFailure(localException, this.delegate)) {
          this.delegate.rollback();
          this.delegate.commit();
          return this.delegate.getTables2(schemaPattern);
        }
        throw localException;
      }
    }

    return this.delegate.getTables2(schemaPattern);
  }

  public TableInfo2[] getProcedures2(String catalog, String schemaPattern, String procedureNamePattern, String[] typesArray) throws Exception
  {
    if (this.recovery != null) {
      try {
        return this.delegate.getProcedures2(catalog, schemaPattern, procedureNamePattern, typesArray);
      } catch (Exception localException) {
        if (this.recovery.handleFailure(localException, this.delegate)) {
          this.delegate.rollback();
          this.delegate.commit();
          return this.delegate.getProcedures2(catalog, schemaPattern, procedureNamePattern, typesArray);
        }
        throw localException;
      }
    }

    return this.delegate.getProcedures2(catalog, schemaPattern, procedureNamePattern, typesArray);
  }

  /**
   * The three filters are forwarded unchanged, and nothing is cached between the attempts.
   */
  public ColumnInfo2[] getColumns2(String catalog, String schemaPattern, String columnNamePattern) throws Exception
  {
    if (this.recovery != null) {
      try {
        return this.delegate.getColumns2(catalog, schemaPattern, columnNamePattern);
      } catch (Exception localException) {
        if (this.recovery.handleFailure(localException, this.delegate)) {
          this.delegate.rollback();
          this.delegate.commit();
          return this.delegate.getColumns2(catalog, schemaPattern, columnNamePattern);
        }
        throw localException;
      }
    }

    return this.delegate.getColumns2(catalog, schemaPattern, columnNamePattern);
  }

  /**
   * indexType is forwarded as given on both attempts.
   */
  public ForeignKeyInfo[] getForeignKeys2(String catalog, String schemaPattern, String tableName, int indexType) throws Exception
  {
    if (this.recovery != null) {
      try {
        return this.delegate.getForeignKeys2(catalog, schemaPattern, tableName, indexType);
      } catch (Exception localException) {
        if (this.recovery.handleFailure(localException, this.delegate)) {
          this.delegate.rollback();
          this.delegate.commit();
          return this.delegate.getForeignKeys2(catalog, schemaPattern, tableName, indexType);
        }
        throw localException;
      }
    }

    return this.delegate.getForeignKeys2(catalog, schemaPattern, tableName, indexType);
  }

  /**
   * The retry repeats the identical primary-key call after the reset.
   */
  public ImmutableCatalogEntry[] getPrimaryKeys2(String catalog, String schemaPattern, String columnNamePattern) throws Exception {
    if (this.recovery != null) {
      try {
        return this.delegate.getPrimaryKeys2(catalog, schemaPattern, columnNamePattern);
      } catch (Exception localException) {
        if (this.recovery.handleFailure(localException, this.delegate)) {
          this.delegate.rollback();
          this.delegate.commit();
          return this.delegate.getPrimaryKeys2(catalog, schemaPattern, columnNamePattern);
        }
        throw localException;
      }
    }

    return this.delegate.getPrimaryKeys2(catalog, schemaPattern, columnNamePattern);
  }

  /**
   * This method and fetchProcedureParameters below follow the same single-retry pattern.
   */
  public LookupSpec[] fetchProcedures(String catalog, String schemaPattern, String tableNamePattern) throws Exception {
    if (this.recovery != null) {
      try {
        return this.delegate.fetchProcedures(catalog, schemaPattern, tableNamePattern);
      } catch (Exception localException) {
        if (this.recovery.handleFailure(localException, this.delegate)) {
          this.delegate.rollback();
          this.delegate.commit();
          return this.delegate.fetchProcedures(catalog, schemaPattern, tableNamePattern);
        }
        throw localException;
      }
    }

    return this.delegate.fetchProcedures(catalog, schemaPattern, tableNamePattern);
  }

  public ProcedureParamInfo[] fetchProcedureParameters(String catalog, String schemaPattern, String columnNamePattern) throws Exception {
    if (this.recovery != null) {
      try {
        return this.delegate.fetchProcedureParameters(catalog, schemaPattern, columnNamePattern);
      } catch (Exception localException) {
        if (this.recovery.handleFailure(localException, this.delegate)) {
          this.delegate.rollback();
          this.delegate.commit();
          return this.delegate.fetchProcedureParameters(catalog, schemaPattern, columnNamePattern);
        }
        throw localException;
      }
    }

    return this.delegate.fetchProcedureParameters(catalog, schemaPattern, columnNamePattern);
  }

  public CdcReader prepareQuery(Binding query) throws Exception {
    // Unlike the other methods, this one guards on delegate and returns null when there is none.
    // It tests recovery inside the catch because recovery may be null here.
    if (this.delegate != null) {
      try {
        return this.delegate.prepareQuery(query);
      } catch (Exception localException) {
        // This catch also covers the re-preparation requested by executeQuery and
        // executeStatement, so a failed re-prepare gets its own reset and retry.
        if (this.recovery != null && this.recovery.handleFailure(localException, this.delegate)) {
          this.delegate.rollback();
          this.delegate.commit();
          return this.delegate.prepareQuery(query);
        }
        throw localException;
      }
    }

    return null;
  }

  public ResultMetadata executeQuery(CdcReader reader) throws Exception {
    if (this.recovery != null) {
      try {
        return this.delegate.executeQuery(reader);
      } catch (Exception localException) {
        if (this.recovery.handleFailure(localException, this.delegate)) {
          this.delegate.rollback();
          this.delegate.commit();
          // the old statement belongs to the reset connection, so prepare it again
          reader.close();
          // reader.getBinding() is read after reader.close(), so the binding must stay available
          // once the reader is closed.
          CdcReader newReader = prepareQuery(reader.getBinding());
          // The caller's reader is closed and replaced here; the returned metadata comes from
          // newReader, which the caller does not receive.
          return this.delegate.executeQuery(newReader);
        }
        throw localException;
      }
    }

    return this.delegate.executeQuery(reader);
  }

  /**
   * Like executeQuery, this closes the failed reader and prepares a new one from its binding
   * before retrying.
   */
  public ResultSet2 executeStatement(CdcReader reader, ParamList paramList, int numRows) throws Exception {
    if (this.recovery != null) {
      try {
        return this.delegate.executeStatement(reader, paramList, numRows);
      } catch (Exception localException) {
        if (this.recovery.handleFailure(localException, this.delegate)) {
          this.delegate.rollback();
          this.delegate.commit();
          reader.close();
          CdcReader newReader = prepareQuery(reader.getBinding());
          // paramList and numRows are reused as given with the newly prepared reader.
          return this.delegate.executeStatement(newReader, paramList, numRows);
        }
        throw localException;
      }
    }

    return this.delegate.executeStatement(reader, paramList, numRows);
  }

  /**
   * Here the reset is a rollback alone, with no commit, before begin is tried again.
   */
  public void begin() throws Exception
  {
    if (this.recovery != null) {
      try {
        this.delegate.begin();
      } catch (Exception localException) {
        if (this.recovery.handleFailure(localException, this.delegate)) {
          this.delegate.rollback();
          this.delegate.begin();
        }
        else {
          throw localException;
        }
      }
    }
    else
      this.delegate.begin();
  }

  public void commit()
    throws Exception
  {
    if (this.recovery != null) {
      try {
        this.delegate.commit();
      } catch (Exception localException) {
        if (this.recovery.handleFailure(localException, this.delegate)) {
          // Recovery here rolls back and then commits once more, instead of the rollback, commit
          // and retry used by the read methods.
          this.delegate.rollback();
          this.delegate.commit();
        }
        else {
          throw localException;
        }
      }
    }
    else
      this.delegate.commit();
  }

  public void rollback()
    throws Exception
  {
    // rollback is never routed through recovery, and it does nothing when delegate is null.
    if (this.delegate != null)
      this.delegate.rollback();
  }

  /**
   * With no recovery handler the delegate is closed directly, with no retry.
   */
  public void close()
    throws Exception
  {
    // The null check sits inside the try. On recovery, the delegate is rolled back and closed
    // again, with no commit.
    if (this.recovery != null)
      try {
        if (this.delegate != null)
          this.delegate.close();
      } catch (Exception localException) {
        if (this.recovery.handleFailure(localException, this.delegate)) {
          this.delegate.rollback();
          this.delegate.close();
        }
        else {
          throw localException;
        }
      }
    else if (this.delegate != null)
      this.delegate.close();
  }

  /**
   * The requested mode is applied again after the rollback and commit.
   */
  public void setAutoCommit(boolean autoCommit)
    throws Exception
  {
    if (this.recovery != null) {
      try {
        this.delegate.setAutoCommit(autoCommit);
      } catch (Exception localException) {
        if (this.recovery.handleFailure(localException, this.delegate)) {
          this.delegate.rollback();
          this.delegate.commit();
          this.delegate.setAutoCommit(autoCommit);
        }
        else {
          throw localException;
        }
      }
    }
    else
      this.delegate.setAutoCommit(autoCommit);
  }

  /**
   * flush is retried after the reset, like the other void calls.
   */
  public void flush()
    throws Exception
  {
    if (this.recovery != null) {
      try {
        this.delegate.flush();
      } catch (Exception localException) {
        if (this.recovery.handleFailure(localException, this.delegate)) {
          this.delegate.rollback();
          this.delegate.commit();
          this.delegate.flush();
        }
        else {
          throw localException;
        }
      }
    }
    else
      this.delegate.flush();
  }

  /**
   * open is retried once after the reset; if the handler declines, the failure is rethrown as is.
   */
  public void open()
    throws Exception
  {
    if (this.recovery != null) {
      try {
        this.delegate.open();
      } catch (Exception localException) {
        if (this.recovery.handleFailure(localException, this.delegate)) {
          this.delegate.rollback();
          this.delegate.commit();
          this.delegate.open();
        }
        else {
          throw localException;
        }
      }
    }
    else
      this.delegate.open();
  }

  /**
   * Even disconnect gets the rollback-and-commit reset before its retry.
   */
  public void disconnect()
    throws Exception
  {
    if (this.recovery != null) {
      try {
        this.delegate.disconnect();
      } catch (Exception localException) {
        if (this.recovery.handleFailure(localException, this.delegate)) {
          this.delegate.rollback();
          this.delegate.commit();
          this.delegate.disconnect();
        }
        else {
          throw localException;
        }
      }
    }
    else
      this.delegate.disconnect();
  }

  /**
   * The same timeout value is applied again on the retry.
   */
  public void setTimeout(int timeout)
    throws Exception
  {
    if (this.recovery != null) {
      try {
        this.delegate.setTimeout(timeout);
      } catch (Exception localException) {
        if (this.recovery.handleFailure(localException, this.delegate)) {
          this.delegate.rollback();
          this.delegate.commit();
          this.delegate.setTimeout(timeout);
        }
        else {
          throw localException;
        }
      }
    }
    else
      this.delegate.setTimeout(timeout);
  }

  /**
   * Unlike executeQuery, the retry releases the same query object again rather than preparing a
   * new one.
   */
  public void release(CdcReader query)
    throws Exception
  {
    if (this.recovery != null) {
      try {
        this.delegate.release(query);
      } catch (Exception localException) {
        if (this.recovery.handleFailure(localException, this.delegate)) {
          this.delegate.rollback();
          this.delegate.commit();
          this.delegate.release(query);
        }
        else {
          throw localException;
        }
      }
    }
    else
      this.delegate.release(query);
  }

  public ResultSet2 openDirectory(String path) throws Exception {
    if (this.recovery != null) {
      try {
        // A delegate that is no DirectoryProvider yields null on every path, with or without
        // recovery.
        if (!(this.delegate instanceof DirectoryProvider)) {
          return null;
        }
        return ((DirectoryProvider)this.delegate).openDirectory(path);
      } catch (Exception localException) {
        if (this.recovery.handleFailure(localException, this.delegate)) {
          this.delegate.rollback();
          this.delegate.commit();
          // The type is checked again after the reset, before retrying.
          if ((this.delegate instanceof DirectoryProvider)) {
            return ((DirectoryProvider)this.delegate).openDirectory(path);
          }
          return null;
        }

        throw localException;
      }
    }

    if ((this.delegate instanceof DirectoryProvider)) {
      return ((DirectoryProvider)this.delegate).openDirectory(path);
    }
    return null;
  }

  /**
   * Mirrors openDirectory for single files, including the null result.
   */
  public ResultSet2 openFile(String path)
    throws Exception
  {
    if (this.recovery != null) {
      try {
        if (!(this.delegate instanceof DirectoryProvider)) {
          return null;
        }
        return ((DirectoryProvider)this.delegate).openFile(path);
      } catch (Exception localException) {
        if (this.recovery.handleFailure(localException, this.delegate)) {
          this.delegate.rollback();
          this.delegate.commit();
          if ((this.delegate instanceof DirectoryProvider)) {
            return ((DirectoryProvider)this.delegate).openFile(path);
          }
          return null;
        }

        throw localException;
      }
    }

    if ((this.delegate instanceof DirectoryProvider)) {
      return ((DirectoryProvider)this.delegate).openFile(path);
    }
    return null;
  }

  public void remove(String path)
    throws Exception
  {
    // remove has no recovery, and it silently does nothing for a delegate that is no
    // DirectoryProvider.
    if ((this.delegate instanceof DirectoryProvider))
      ((DirectoryProvider)this.delegate).remove(path);
  }

  /**
   * Index lookups follow the same single retry as the other metadata methods.
   */
  public PrimaryKeyInfo[] getIndexes3(String catalog, String schemaPattern, String tableName) throws Exception
  {
    if (this.recovery != null) {
      try {
        return this.delegate.getIndexes3(catalog, schemaPattern, tableName);
      } catch (Exception localException) {
        if (this.recovery.handleFailure(localException, this.delegate)) {
          this.delegate.rollback();
          this.delegate.commit();
          return this.delegate.getIndexes3(catalog, schemaPattern, tableName);
        }
        throw localException;
      }
    }

    return this.delegate.getIndexes3(catalog, schemaPattern, tableName);
  }
}
