/*
 * Binary tree node linking a parent and two children; the constructor leaves symbol at char zero.
 */
package WelveVex;

class TreeNode2 {
   public TreeNode2 left;
   public TreeNode2 right;
   public TreeNode2 parent;
   public char symbol;

   TreeNode2(TreeNode2 parent, TreeNode2 left, TreeNode2 right) {
      this.left = left;
      this.right = right;
      this.parent = parent;
   }
}
