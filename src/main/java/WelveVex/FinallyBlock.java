package WelveVex;

import java.util.Enumeration;

/**
 * Finally element: its children run after the body of the enclosing call, try, render or script,
 * and after its catch blocks, whether or not an error was raised.
 */
public class FinallyBlock implements ContentWriter {
   static final SchemeResolver KEYWORDS = new SchemeResolver("finally", "rsb:finally", "api:finally", "arc:finally");
   private String name = null;
   private TreeNode node;

   public FinallyBlock(TreeNode node) throws CodeLocationException {
      this.node = node;
      this.name = KEYWORDS.buildName(this.node);
      KeywordElementFactory.validate(this.node.getParent());
      // Only call, try, render or script parents may hold a finally.
      if (!CallStatement2.CALL_ALIASES.matchesScheme(this.node.getParent().getUri())
         && !TryElement.TAG_NAME.matchesScheme(this.node.getParent().getUri())
         && !RenderTag.NAMES.matchesScheme(this.node.getParent().getUri())
         && !ScriptOperation.SCRIPT_KIND.matchesScheme(this.node.getParent().getUri())) {
         throw new CodeLocationException(this.getContent(), this.getContent() + " is not allowed as a child of " + this.node.getParent().getName() + ".", this.node);
      }
      if (this.node.filters != null && this.node.filters.size() != 0) {
         throw new CodeLocationException(this.getContent(), this.getContent() + " should not have any attributes.", this.node);
      }
   }

   @Override
   public void write5(ScriptExecutionContext connection) throws DatabaseException {
      connection.getStringValue(this.node.kind);
      connection.addListener(this);

      try {
         Enumeration children = this.node.getChildren().elements();
         while (children.hasMoreElements()) {
            ContentWriter item = (ContentWriter)((TreeNode)children.nextElement()).data;
            if (item != null) {
               item.write5(connection);
            }
         }
      } catch (DatabaseException e) {
         connection.notifyError(this, e);
         throw e;
      } finally {
         connection.removeListener(this);
      }
   }

   @Override
   public String getContent() {
      return this.name;
   }

   /**
    * Writes the children's code; the enclosing element writes the finally block or method around
    * it.
    */
   @Override
   public void writeItem(CodeWriter writer) throws DatabaseException {
      if (writer instanceof CodeBuilder) {
         if (this.node != null) {
            writer.appendLiteral(this.node).newLine();
         }
         Enumeration children = this.node.getChildren().elements();
         while (children.hasMoreElements()) {
            ContentWriter item = (ContentWriter)((TreeNode)children.nextElement()).data;
            if (item != null) {
               item.writeItem(writer);
            }
         }
      } else {
         writer.unsupported(this.getContent());
      }
   }
}
