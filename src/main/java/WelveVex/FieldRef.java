package WelveVex;

/**
 * Represents a reference to a Field that wraps a path.
 */
public final class FieldRef extends ColumnItem implements Visitor3 {
  private final ValueWrapper content;
  private final boolean optional;

  /**** Public Methods ****/

  /**
   * Construct a field ref from a path.
   * 
   * @param content
   *          The path to add
   */
  public FieldRef(ValueWrapper content) {
    super(null, null);
    this.content = content;
    optional = false;
  }

  /**
   * Construct a field named "name"
   * 
   * @param name
   *          The name to set
   * @param optional
   *          The optional flag
   * @param content
   *          The wrapped path
   */
  public FieldRef(String name, boolean optional, ValueWrapper content) {
    // The name serves as both name and alias.
    super(name, name);
    this.content = content;
    this.optional = optional;
  }

  /**
   * Construct a field named "name"
   * 
   * @param name
   *          The name to set
   * @param content
   *          The wrapped path
   */
  public FieldRef(String name, ValueWrapper content) {
    // Name-only construction defaults to optional = true.
    this(name, true, content);
  }

  @Override
  public AbstractTaggedValue getChild() {
    return this.content;
  }
  
  /**
   * Return a copy of this node.
   * 
   * @return A new copy of this expression
   */
  @Override
  public Object clone() {
    FieldRef field = new FieldRef(this.getAlias(), this.optional, content);
    field.copyFrom(this);
    return field;
  }

  @Override
  public boolean matches(String key) {
    return false;
  }

  @Override
  public boolean isConstructed() {
    return false;
  }

  /**
   * Return the value of this reference.
   * 
   * @return Always a null value.
   */
  @Override
  public Value getTagValue() {
    return Value.nullValue();
  }

  @Override
  public boolean hasAlias() {
    // The optional flag doubles as the alias indicator, so a FieldRef built from only a path
    // reports no alias.
    return this.optional;
  }
}
