package WelveVex;

/**
 * An upsert query executor. The statement runs as written, one statement per execution.
 */
class UpsertStatement extends InsertStatement {

  @Override
  protected ResultSet2 executeQuery() throws Exception {
    return super.executeSingleRow();
  }

  @Override
  protected void preprocess() throws Exception {
    // Pass-through connections run the statement unchanged.
    if (!connection.isQueryPassthrough()) {
      bindValues();
      if (applyRewrites()) {
        queryKey = computeKey();
      }

      if (bindParameters)
        checkNotView();
    }
  }
}
