/*
 * Wraps a TreeNode whose children carry ContentWriter data, and walks those children in order on
 * both of its write paths. Construction names the element through DEFAULT_SETTINGS and rejects a
 * parent whose URI does not match the SELECT_KEYWORD scheme.
 */
package WelveVex;

import java.util.Enumeration;

public class TreeElement implements ContentWriter {

  static final SchemeResolver DEFAULT_SETTINGS = new SchemeResolver("default", "rsb:default", "api:default", "arc:default");
  private TreeNode element;
  private String qualifiedName = null;

  public TreeElement(TreeNode element) throws CodeLocationException {
    this.element = element;
    // Computed before validation, because the rejection message is built from getContent().
    qualifiedName = DEFAULT_SETTINGS.buildName(element);
    KeywordElementFactory.validate(this.element.getParent());
    if (!SelectKeywordNode.SELECT_KEYWORD.matchesScheme(this.element.getParent().getUri())) throw new CodeLocationException(getContent(), getContent() + " cannot be a child of " + this.element.getParent().getName() + ".", this.element);
  }

  //Override

  @Override
  public void write5(ScriptExecutionContext reader) throws DatabaseException {
    // Registers itself as a listener only while its children run, and the finally block removes it
    // even when a child fails. A DatabaseException is reported through onError before it is
    // rethrown. Children without data are skipped.
    reader.getStringValue(element.kind);
    reader.addListener(this);
    try {
      Enumeration en = element.getChildren().elements();
      while (en.hasMoreElements()) {
        TreeNode kid = (TreeNode) en.nextElement();
        ContentWriter data = (ContentWriter) kid.data;
        if (data != null) data.write5(reader);
      }
    } catch (DatabaseException e) {
      reader.onError(this, e);
      throw e; 
    } finally {
      reader.removeListener(this);
    }
  }

  @Override
  public String getContent() {
    return qualifiedName;
  }

  @Override
  public void writeItem(CodeWriter target) throws DatabaseException {
    // Only a CodeBuilder target is written to; any other target is told the item is unsupported,
    // under its qualified name.
    if (target instanceof CodeBuilder) {
      writeChildren((CodeBuilder) target);
    } else target.unsupported(getContent());
  }

  //Custom

  void writeChildren(CodeBuilder builder) throws DatabaseException {
    builder.newInstance(getContent()).newLine();
    Enumeration en = element.getChildren().elements();
    while (en.hasMoreElements()) {
      TreeNode kid = (TreeNode) en.nextElement();
      ContentWriter printer = (ContentWriter) kid.data;
      if (printer != null) printer.writeItem(builder);
    }
  }
}
