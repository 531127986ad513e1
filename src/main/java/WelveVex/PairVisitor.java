/*
 * Callback that receives two tokens at a time, one call per pair.
 */
package WelveVex;

interface PairVisitor
{
  void visitPair(String firstToken, String secondToken);
}
