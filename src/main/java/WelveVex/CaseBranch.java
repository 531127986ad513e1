package WelveVex;

/**
 * One WHEN ... THEN pair of a CASE; the ELSE branch has DefaultExpressionEvaluator.DEFAULT as its
 * condition.
 */
final class CaseBranch
{
  final StreamHandler when;
  final StreamHandler then;

  public CaseBranch(StreamHandler when, StreamHandler then)
  {
    this.when = when;
    this.then = then;
  }
}
