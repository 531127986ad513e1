/*
 * Script element that may appear only directly inside a call or enum element and takes no
 * attributes; the constructor enforces both rules. When it runs, it registers itself as a listener
 * on the context, runs its child elements in order, and removes itself afterwards. It can be
 * rendered only by a CodeBuilder, which writes the element name on its own line and then renders
 * the children.
 */
package WelveVex;

import java.util.Enumeration;

public class FirstElement implements ContentWriter
{
   static final SchemeResolver TAG_INFO = new SchemeResolver("first", "rsb:first", "api:first", "arc:first");
   private String name = null;
   private TreeNode node;

   public FirstElement(TreeNode node) throws CodeLocationException
   {
      this.node = node;
      name = TAG_INFO.buildName(node);
      KeywordElementFactory.validate(this.node.getParent());
      // The parent is validated first, and then its data must be a CallStatement2 or KeywordTag.
      // The error text uses the prefix taken from this element's own name.
      if (!(this.node.getParent().data instanceof CallStatement2) && !(this.node.getParent().data instanceof KeywordTag)) {
         throw new CodeLocationException(getContent(), getContent() + " can only be within " + SchemeResolver.prefix(getContent(), "call") + " or " + SchemeResolver.prefix(getContent(), "enum") + ".", this.node);
      }
      else if (node.filters != null && node.filters.size() != 0) {
         throw new CodeLocationException(getContent(), getContent() + " should not have any attributes.", this.node);
      }
   }

   @Override
   public void write5(ScriptExecutionContext context) throws DatabaseException
   {
      context.getStringValue(node.kind);
      // The listener is removed in the finally block, so it is unregistered whether the children
      // succeed or throw.
      context.addListener(this);

      try {
         Enumeration children = node.getChildren().elements();

         while (children.hasMoreElements()) {
            TreeNode child = (TreeNode)children.nextElement();
            ContentWriter content = (ContentWriter)child.data;
            // Children whose data is null are skipped, both here and during rendering.
            if (content != null) {
               content.write5(context);
            }
         }
      }
      catch (DatabaseException e) {
         // The error is reported to the context with this element as the source, and then rethrown
         // unchanged.
         context.notifyError(this, e);
         throw e;
      }
      finally {
         context.removeListener(this);
      }
   }

   @Override
   public String getContent()
   {
      return name;
   }

   @Override
   public void writeItem(CodeWriter writer) throws DatabaseException
   {
      if (writer instanceof CodeBuilder) {
         renderXml((CodeBuilder)writer);
      } else {
         // Writers other than CodeBuilder are told that this element is unsupported.
         writer.unsupported(getContent());
      }
   }

   private void renderXml(CodeBuilder builder) throws DatabaseException
   {
      // The element name is written as a line before the children.
      builder.newInstance(getContent()).newLine();
      Enumeration children = node.getChildren().elements();

      while (children.hasMoreElements()) {
         TreeNode child = (TreeNode)children.nextElement();
         ContentWriter content = (ContentWriter)child.data;
         if (content != null) {
            content.writeItem(builder);
         }
      }
   }
}
