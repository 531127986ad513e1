package WelveVex;

/**
 * Evaluates an expression against the current tuple and returns the result of the evaluation.
 */
public interface ExpressionEvaluator
{
  /**
   * Callers must handle any checked exception the evaluation throws.
   */
  public ResultAccumulator execute2(ResultSet2 currentTuple, TableReference table, TableTransferSettings anchor) throws Exception;
}
