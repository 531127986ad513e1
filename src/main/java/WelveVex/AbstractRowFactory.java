package WelveVex;

abstract class AbstractRowFactory extends AbstractQueryCommand {

  /**
   * Store the {@link TableName} information for this entry.
   */
  private TableReference parameters = null;

  protected AbstractRowFactory(final CdcReader connImpl, FunctionResolver template) {
    super(connImpl, template);
  }

  /**
   * Set the Table data for the resulting query plan
   * 
   * @param parms The parms to send to the query plan
   */
  protected void setParameters(TableReference parms) {
    parameters = parms;
  }

  /**
   * The table name must be set on the connection before the plan is built from it.
   */
  @Override
  protected QueryPlan runPlan(ExecutionContext context, ExtendedConnection conn, boolean isTurboCharge) throws Exception {
    conn.setTableName(parameters);
    return new QueryPlan(context, conn, isTurboCharge);
  }
}
