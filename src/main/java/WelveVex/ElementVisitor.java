/*
 * Callback that receives one TreeNode per call and may fail with a CodeLocationException.
 */
package WelveVex;

interface ElementVisitor {
   void visit(TreeNode node) throws CodeLocationException;
}
