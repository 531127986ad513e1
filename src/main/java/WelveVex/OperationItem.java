package WelveVex;

/**
 * One key of a Box metadata template instance, and the JSON Patch operation that changes it: the
 * resource it belongs to ("f:123" for a file, "d:45" for a folder), the scope and template of the
 * instance, the key, its value (an array kept as comma-joined text) and the kind of the value
 * (0 text, 1 a number, 2 an array of texts).
 *
 * The operation is 0 for none, 1 add, 2 replace, 3 copy, 4 move, 5 remove or 6 test; copy and move
 * take the key they come from as the source. An operation goes back to 0 once it was sent.
 */
public class OperationItem {
  private TextBuffer resourceId = new TextBuffer();
  private TextBuffer scope = new TextBuffer();
  private TextBuffer template = new TextBuffer();
  private TextBuffer name = new TextBuffer();
  private TextBuffer values = new TextBuffer();
  private TextBuffer source = new TextBuffer();
  private int kind = 0;
  private int operation = 0;

  /** The resource the instance belongs to. */
  public void setOperation(String id) {
    resourceId.set(id);
  }

  public String getType() {
    return resourceId.value();
  }

  public String getScope() {
    return scope.value();
  }

  public void setScope(String value) {
    scope.set(value);
  }

  /** The template key of the instance. */
  public void setTemplate(String value) {
    template.set(value);
  }

  public String getFlag() {
    return template.value();
  }

  public String getName() {
    return name.value();
  }

  public void setName(String value) {
    name.set(value);
  }

  public String getValues() {
    return values.value();
  }

  public void setValues(String value) {
    values.set(value);
  }

  public int getKind() {
    return kind;
  }

  public void setKind(int value) {
    kind = value;
  }

  /** The patch operation. */
  public int getOperation() {
    return operation;
  }

  public void setRowLimit(int op) {
    if (op < 0 || op > 6) {
      throw new ApiException(202, "Invalid metadata operation.");
    }
    operation = op;
  }

  /** The key a copy or move takes its value from. */
  public String getSource() {
    return source.value();
  }

  public void setSource(String value) {
    source.set(value);
  }

  /** Whether the item belongs to the instance of that resource, scope and template. */
  public boolean matches(String id, String scopeName, String templateKey) {
    return resourceId.contentEquals(id == null ? "" : id) && scope.contentEquals(scopeName == null ? "" : scopeName)
      && template.contentEquals(templateKey == null ? "" : templateKey);
  }
}
