/*
 * Records the affected rows of each result it handles.
 */
package WelveVex;

class RowCallbackAdapter extends AbstractQueryRunner {

  @Override
  protected void handleResult(ResultSet2 results) throws Exception {
    setAffectedRows(results);
  }
}
