/*
 * Runs a script try element. Before execution, visit detaches catch and finally children from the
 * tree and keeps them in handlers and finallyBlock, so the child loops see only ordinary
 * statements. At run time the children execute in order, a DatabaseException, or any other
 * exception wrapped as a "system" one, is offered to the catch blocks in turn, and the finally
 * block runs last. writeItem emits the same structure as Java source through a CodeBuilder.
 */
package WelveVex;

import java.util.Enumeration;
import java.util.Vector;

public class TryElement implements ContentWriter, ElementVisitor {

  static final SchemeResolver TAG_NAME =
    new SchemeResolver("try", "rsb:try", "api:try", "arc:try");

  private String tagName = null;

  /**
   * CatchBlock instances in the order visit met them; processException tries them in that order.
   */
  private Vector handlers;
  private TreeNode node;
  /**
   * At most one; visit refuses a second finally child.
   */
  private FinallyBlock finallyBlock = null;

  /**
   * Constructor for the following XML content:
   *
   * <try>
   */
  public TryElement(TreeNode node) throws CodeLocationException {

    this.node = node;

    tagName = TAG_NAME.buildName(node);

    handlers = new Vector();

    // Any attribute on the element is a build error naming the tag.
    if (node.filters != null && node.filters.size() != 0) {
      throw new CodeLocationException(
        getContent(), getContent() + " should not have any attributes.", this.node);
    }
  }

  @Override
  public void write5(ScriptExecutionContext conn)
    throws DatabaseException
  {
    conn.getStringValue(node.kind);

    // The element stays registered for the whole run and is removed in the outer finally, even
    // when an exception escapes.
    conn.addListener(this);

    try {

      // A plain exception is wrapped as a "system" DatabaseException so catch blocks see a single
      // exception type.
      try {
        // write each child
        Enumeration iter = node.getChildren().elements();
        while (iter.hasMoreElements())
        {
          ContentWriter writer = (ContentWriter) ((TreeNode) iter.nextElement()).data;
          if (writer != null)
            writer.write5(conn);
        } // while statements

      }
      catch(DatabaseException ex) {

        processException(ex, conn);
      }
      catch(Exception ex2) {

        // Wrapping gives processException and the catch blocks one exception type, with the
        // message taken from SqlException2.messageOf.
        DatabaseException ex = new DatabaseException("system",
            SqlException2.messageOf(ex2));

        processException(ex, conn);
      }
      finally {

        // Runs after the catch handling, including when processException rethrows; if the finally
        // block throws, its exception replaces the pending one, as in Java.
        if (finallyBlock != null) {

          finallyBlock.write5(conn);
        }
      }
    }
    catch(DatabaseException ex) {

      // Any exception leaving the try, the catch handling or the finally block is reported with
      // this element and rethrown unchanged.
      conn.reportError(this, ex);

      throw ex;
    }
    finally {
      conn.removeListener(this);
    }
  }

  private void processException(DatabaseException ex, ScriptExecutionContext conn) throws DatabaseException {

    boolean processed = false;

    // Each handler receives the error and runs, and the first match stops the search: with
    // handlers A and B where only B matches, A runs unmatched, then B runs and the loop ends.
    for (int i = 0; i < handlers.size(); i++) {

      CatchBlock block = (CatchBlock) handlers.elementAt(i);
      block.setError(ex);
      block.write5(conn);
      // was this exception matched?
      if (processed = block.isMatched()) {
        break;
      }
    }

    // With no handlers, or none matching, the original exception is rethrown.
    if (!processed) throw ex;

  }

  @Override
  public void visit(TreeNode node) throws CodeLocationException
  {
    // Catch blocks are removed from the tree so the child loops in write5 and writeRootCode never
    // run them as statements.
    if (node.data instanceof CatchBlock) {

      // this node needs to be removed from the tree.
      this.node.removeChild(node);

      // now add to the catches, but these are maintained in an array..
      handlers.addElement(node.data);
    }
    else if (node.data instanceof FinallyBlock) {

      if (finallyBlock != null) {

        throw new CodeLocationException(
          SchemeResolver.prefix(getContent(), "script"),
          SchemeResolver.prefix(getContent(), "finally") +
          " can not be repeated within a " +
          SchemeResolver.prefix(getContent(), "script") + " section.", this.node);
      }
      finallyBlock = (FinallyBlock) node.data;

      // remove this child
      this.node.removeChild(node);
    }
  }

  @Override
  public String getContent() {
    return tagName;
  }

  @Override
  public void writeItem(CodeWriter writer) throws DatabaseException {

    // Only a CodeBuilder can generate this element; any other writer reports it as unsupported.
    if (writer instanceof CodeBuilder) {

      writeRootCode((CodeBuilder) writer);
    }
    else {
      writer.unsupported(getContent());
    }
  }

  private void writeRootCode(CodeBuilder writer)
    throws DatabaseException
  {
    writer.appendComment(getContent()).newLine();

    writer.append2("try {").newLine().indent();


    // process all children
    Enumeration iter = node.getChildren().elements();
    while (iter.hasMoreElements())
    {
      ContentWriter child = (ContentWriter) ((TreeNode) iter.nextElement()).data;
      if (child != null)
        child.writeItem(writer);
    }

    writer.outdent().append2("} catch(Exception ex) {").newLine().indent();

    // The generated catch clause holds any exception as an RSBException in this variable, wrapping
    // others with the "system" code, as write5 does at run time.
    String ex = writer.declareVariable("exr");

    writer.append2("RSBException " + ex + " = null").endStatement();

    writer.append2("if (ex instanceof RSBException) " + ex + " = (RSBException) ex").endStatement();

    writer.append2("else " + ex + " = new RSBException(\"system\",ex./*@*/getMessage()/*@*//*#Message#*/)").endStatement().newLine();

    // caughtEx starts false in the generated code; if it is still false after the catch blocks'
    // code, the statement below rethrows the exception.
    writer.append2("boolean ").append2(writer.declareVariable("caughtEx")).append2(" = false").endStatement();

    if (handlers.size() > 0) {

      for (int i = 0; i < handlers.size(); i++) {

        ((CatchBlock) handlers.elementAt(i)).writeItem(writer);
      }
    }

    writer.append2("if(!").append2(writer.resolveVariable("caughtEx")).append2(") throw ").append2(writer.resolveVariable("exr")).endStatement();
    // Released in reverse order of declaration, after their last use.
    writer.releaseVariable("caughtEx");
    writer.releaseVariable("exr");

    // now we can process the finally section
    writer.outdent().append2("} finally {").newLine().indent();

    // The finally clause is always emitted, and left empty when there is no finally block.
    if (finallyBlock != null) {

      finallyBlock.writeItem(writer);
    }

    writer.outdent().append2("}").newLine();
  }


}
