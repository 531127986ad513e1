package WelveVex;

/**
 * A prepared statement as COM_STMT_PREPARE answers it: its id, the columns it returns and the
 * parameters it takes.
 */
final class PrepareResult {
  public final int statementId;
  public final FieldDescriptor[] columns;
  public final FieldDescriptor[] parameters;

  public PrepareResult(int statementId, FieldDescriptor[] columns, FieldDescriptor[] parameters) {
    this.statementId = statementId;
    this.columns = columns;
    this.parameters = parameters;
  }
}
