/*
 * Represents an else tag in a parsed script tree. The constructor accepts the element only when
 * its parent's data is an IfCondition, PatternMatchRule, CallStatement2 or RestrictKeyword and the
 * element has no attributes. At run time write5 executes the children in order between the
 * context's enter and exit calls, while writeItem instead renders the name and then the children
 * into a CodeBuilder.
 */
package WelveVex;

import java.util.Enumeration;

public class ElseElement implements ContentWriter {
  private TreeNode element;
  /**
   * Any of these four spellings names the element; buildName derives from it the name that
   * getContent reports in errors and rendered output.
   */
  static final SchemeResolver TAG_NAMES = new SchemeResolver("else", "rsb:else", "api:else", "arc:else");
  private String name = null;


  public ElseElement(TreeNode element) throws CodeLocationException {
    this.element = element;
    this.name = TAG_NAMES.buildName(element);

    // The parent is validated before its data type is inspected below.
    KeywordElementFactory.validate(this.element.getParent());

    if (!(this.element.getParent().data instanceof IfCondition ||
            this.element.getParent().data instanceof PatternMatchRule ||
            this.element.getParent().data instanceof CallStatement2 ||
            this.element.getParent().data instanceof RestrictKeyword)) {
      throw new CodeLocationException(getContent(), getContent() + " can not be used here.", this.element);
    }
    if (!(element.filters == null || element.filters.size() == 0)) {
      throw new CodeLocationException(getContent(), getContent() + " should not have any attributes.", this.element);
    }
  }

  @Override
  public void write5(ScriptExecutionContext context) throws DatabaseException {
    context.getStringValue(this.element.kind);
    context.enter(this);
    try {
      // Children whose data is null are skipped; a DatabaseException from any child is passed to
      // onError and rethrown, and exit runs on every path so enter and exit stay paired.
      Enumeration children = this.element.getChildren().elements();
      while (children.hasMoreElements()) {
        TreeNode child = (TreeNode) children.nextElement();
        ContentWriter writer = (ContentWriter) child.data;
        if (null != writer)
          writer.write5(context);
      }
    } catch (DatabaseException ex) {
      context.onError(this, ex);
      throw ex;
    } finally {
      context.exit(this);
    }

  }

  @Override
  public String getContent() {
    return name;
  }

  @Override
  public void writeItem(CodeWriter writer) throws DatabaseException {
    // Only CodeBuilder output is supported; any other writer is told through unsupported.
    if (writer instanceof CodeBuilder) {
      renderChildren((CodeBuilder) writer);
    } else {
      writer.unsupported(getContent());
    }
  }

  private void renderChildren(CodeBuilder builder) throws DatabaseException {
    // The element name is written as a line before the children.
    builder.newInstance(getContent()).newLine();

    Enumeration children = element.getChildren().elements();
    while (children.hasMoreElements()) {
      TreeNode child = (TreeNode) children.nextElement();
      ContentWriter writer = (ContentWriter) child.data;
      if (null != writer)
        writer.writeItem(builder);
    }
  }
}
