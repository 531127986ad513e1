package WelveVex;

/**
 * A condition node that negates the value of the node it wraps.
 */
public class NegatedCondition extends WrapperNode implements FilterableClause, TreeNode3 {
  // when set, this node is always reported as hidden
  private boolean strict;
  // optional selection this condition applies to
  private JoinSpec target;
  // the negated expression
  private NotExpression condition;
  // evaluation context captured while visiting
  private EvalContext context;

  /**
   * The condition is stored both through setCondition and in the local field, so getCondition
   * returns the NotExpression type here.
   */
  public NegatedCondition(NotExpression condition, TreeNode3 condition2, JoinSpec target, boolean strict) {
    super("NOT", condition2);
    this.strict = strict;
    setCondition(condition);
    this.condition = condition;
    this.target = target;
  }

  private void setCondition(NotExpression condition) {
    this.condition = condition;
  }

  @Override
  public JoinSpec getSelection() {
    return this.target;
  }

  @Override
  public AbstractExpression getCondition() {
    return condition;
  }

  /**
   * Visit this node and the subtree below it.
   * 
   * @param manager the row manager.
   */
  @Override
  public void visit(ResultSource manager) throws Exception {
    // visit the wrapped node
    super.visit(manager);

    // capture the manager's state information
    this.context = manager.getCursorInfo();

    // take over the result of the root node
    TreeNode3 child = this.getRoot();
    // A missing root leaves the current result unchanged instead of clearing it.
    if (child != null) {
      this.setResult(child.getResult());
    }
  }

  @Override
  protected RowValue wrapKey(RowValue key) {
    // if nothing passed in, result is unknown
    if (key.isNull()) {
      // A null input stays UNKNOWN rather than being negated, as three-valued logic requires.
      return TernaryBool.UNKNOWN;
    }

    // pass along the "not"
    return (key.compareToRow(TernaryBool.TRUE, context) == 0) ? TernaryBool.FALSE : TernaryBool.TRUE;
  }

  /**
   * Determine if this is a compound or composite node.
   * @return always true.
   */
  @Override
  public boolean isComposite() {
    return true;
  }

  /**
   * Determines if this node is hidden.
   * @return true if the parent reports it hidden or the strict flag is set.
   */
  @Override
  public boolean isHidden() {
    // The strict flag overrides the parent, so a strict node is hidden whatever the parent
    // reports.
    return super.isHidden() || strict;
  }

  /**
   * Determines if this node is read-only.
   * @return true if a selection is set or the parent reports it read-only.
   */
  @Override
  public boolean isReadOnly() {
    // Any attached selection makes the node read-only, without asking the parent.
    return (target != null) || super.isReadOnly();
  }

  /**
   * Returns the name of the selection's expression, or null if there is none.
   * @return the path of the operation.
   */
  @Override
  public String getPath() {
    // Both the selection and its expression may be absent; either case yields null.
    return (target == null) ? null : (target.getTable() == null) ? null : target.getTable().getAlias();
  }

  /**
   * Creates a result value from the given value.
   * @return a result value.
   */
  @Override
  protected RowValue wrapRow(RowValue val) {
    // Results go through the same negation as keys, so null input gives UNKNOWN here too.
    return wrapKey(val);
  }
}
