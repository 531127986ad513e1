/*
 * Runs a stored procedure call whose name comes from the parent of the query node. Parameters are
 * bound with the connection's codec. The procedure's parameter list is looked up once and cached
 * in procParams, and any lookup error is rethrown as a DatabaseException.
 */
package WelveVex;

class StoredProcedureExecutor
  extends StoredProcedureStatement
{
  protected TableReference
  getProcedureName ()
  {
    return (query.getNode().getParent());
  } 

  protected void
  bindParameters ()
    throws
      Exception
  {
    bindQueryParameters(query,parameters,(connection.getCodec()));
  }

  protected void
  loadProcedureParams ()
    throws
      Exception
  {
    validateParameters();

    // Lookup happens only while procParams is unset, so later calls reuse the cached list.
    if (procParams==null)
    {
      TableReference n = getProcedureName();
      try
      {
        String catalog = n.getCatalog();
        String schema = n.getSchema();
        String procedure = n.getTable();

        procParams = connection.findProcedure(catalog,schema,procedure);
      }
      catch (Exception x)
      {
        // Any lookup failure is rethrown as a DatabaseException that keeps the original cause.
        throw new DatabaseException("StoredProcedureStatement",ErrorCodeException.messageOf(x),x);
      }
    }
  }

}
