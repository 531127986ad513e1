/*
 * Handles each query result by passing it to setAffectedRows and nothing else.
 */
package WelveVex;

class NodeDelegate extends AbstractQueryRunner
{

  @Override
  protected void handleResult(ResultSet2 cursor2)
    throws Exception
  {
    setAffectedRows(cursor2);
  }
}
