/*
 * An exception that carries a source location taken from a TreeNode. The constructor passes a file
 * and line text built by describeLocation to the superclass. It also keeps the file name, line
 * number and node in its own fields. formatMessage renders the code, stored file, stored line and
 * message as HTML fragments.
 */
package WelveVex;

class CodeLocationException extends DatabaseException {
   String file = "";
   int line = 0;
   TreeNode location;

   public static String describeLocation(TreeNode node) {
      String text = "";
      if (node != null && node.descriptor != null && node.descriptor.info != null) {
         // The line is the node's kind minus its descriptor's childCount, so kind 40 with
         // childCount 3 prints "Line: 37". When the node, descriptor or info is missing, the text
         // stays empty.
         text = "\n File: " + Utils.getFileName(node.descriptor.info) + "\n Line: " + (node.kind - node.descriptor.childCount);
      }

      return text;
   }

   public CodeLocationException(String code, String message, TreeNode location) {
      super(code, message, describeLocation(location));
      if (location != null && location.descriptor != null) {
         this.file = Utils.getFileName(location.descriptor.info);
         this.line = location.kind - location.descriptor.childCount;
      }

      this.location = location;
   }

   /**
    * The node argument is not read; file and line come from the fields the constructor set.
    */
   public String formatMessage(String code, String message, TreeNode node) {
      String html = "";
      html = html + "\n<br><b>Code:</b>" + code + "<br>";
      html = html + "\n<br><b>File: </b>" + this.file + "<br>";
      html = html + "\n<br><b>Line: </b>" + this.line + "<br>";
      html = html + "\n<br><b>Message: </b>" + message + "<br>";
      return html;
   }
}
