/*
 * Error for rsb:continue used outside an enum or call, tied to its node.
 */
package WelveVex;

public class ContinueSignal extends CodeLocationException
{
 public ContinueSignal(TreeNode libraryNode)
 {
  super("rsb:continue","rsb:continue can only be used within a enum or call",libraryNode);   
 }
}
