/*
 * Sends each query result straight into fillResultSet.
 */
package WelveVex;

class RuleVisitorAdapter extends AbstractQueryRunner
{

  @Override
  protected void handleResult(ResultSet2 results) throws Exception
  {
    fillResultSet(results);
  }

}
