/*
 * Merges two comparison constraints on the same column into zero, one or two conditions. Each
 * Condition pairs a RowEntry node with a CompareOperator and an OptimizationKind. intersect hands
 * both conditions to Combiner.combine, which stamps the select position on both nodes and picks a
 * Combiner singleton from a six-by-six table using the two operator ordinals. Every Combiner
 * subclass except Unconstrained runs one compareWith test between the two nodes. From the sign of
 * that test it returns one condition, both, none, or, for a tied >= and <= pair, a new EQUAL
 * condition. ConstraintComparator orders conditions first by node and then by operator ordinal.
 */
package WelveVex;

// A comparison of a column node by an operator, tagged with the kind of
// propagation that produced it. Two conditions on the same column are
// combined through a dispatch table indexed by their operator ordinals.
class Condition extends ValueHolder3<RowEntry> {

  /**
   * Chooses the table row or column through getOrdinal. Any operator other than the five ordered
   * ones maps to 5, which always dispatches to Unconstrained.
   */
  private CompareOperator operator;
  /**
   * Only read by isPropagatedAtLeast; conditions built by LessOrEqualPair always carry
   * ValuePropagation.
   */
  private OptimizationKind propagation;

  public Condition(RowEntry leftOrComputation, CompareOperator operator, OptimizationKind propagation) {

    super(leftOrComputation);

    this.operator = operator;
    this.propagation = propagation;
  }

  public CompareOperator getOperator() {
    return operator;
  }

  // Returns true if this condition's propagation kind is at least the given one.
  public boolean isPropagatedAtLeast(OptimizationKind propagation) {
    return this.propagation.compareTo(propagation) >= 0;
  }

  public RowEntry getNode() {
    return getValue();
  }

  /**
   * This condition is always the left operand, so its operator selects the table row and the
   * argument's operator selects the column.
   */
  public Condition[] intersect(Condition right, int position, EvalContext sortOrder) {
    return Combiner.combine(this, right, position, sortOrder);
  }

  // Returns the node's own expression, or a placeholder holding its value;
  // null if the node has no value.
  public AbstractTaggedValue getInterval() {
    QueryNode2 column = getNode().getValue();
    if (column.hasValue() == false) {
      return null;
    }
    // A non-null target type wins, so the null and count/value branches below only run for nodes
    // without one.
    AbstractTaggedValue symbolic = column.getTargetType();
    if (symbolic != null) {
      return symbolic;
    }
    ValueExpression builtin = column.isNull()
      ? new ValueExpression(Value.nullValue())
      : new ValueExpression(new Value(column.getCount(), column.getValue(), null));
    return builtin;
  }

  // Maps the operator to its index in the dispatch table.
  public int getOrdinal() {
    switch (this.operator) {
    case SMALLER : // A < b
      return 0;
    case SMALLER_EQUAL : // A <= b
      return 1;
    case EQUAL : // A == b
      return 2;
    case BIGGER_EQUAL : // A >= b
      return 3;
    case BIGGER : // A > b
      return 4;
    default : // no or complex relation
      return 5;
    }
  }

  public static class ConstraintComparator implements SortKeyComparator {

    private EvalContext operatorContext;

    public ConstraintComparator(EvalContext operatorContext) {

      this.operatorContext = operatorContext;
    }

    @Override
    public EvalContext getSortOrder() {
      return operatorContext;
    }

    /**
     * Orders by the nodes through compareToRow in the given context; only conditions whose nodes
     * tie are ordered by operator.
     */
    public int compareNodes(Condition left, Condition right) {
      if (left == right) {
        return 0;
      }
      QueryNode2 lq = left.getNode().getValue();
      QueryNode2 rq = right.getNode().getValue();

      if (lq.compareToRow(rq, operatorContext) != 0) {
        return lq.compareToRow(rq, operatorContext);
      }
      // Ordinals range from 0 to 5, so the difference stays within -5..5; for example "<" (0)
      // against ">" (4) gives -4, so the "<" condition sorts first.
      return left.getOrdinal() - right.getOrdinal();
    }

    @Override
    public int compare(Condition o1, Condition o2) {
      return compareNodes(o1, o2);
    }

  }

  /**
   * Base class of every other combiner; it runs no test and returns both conditions in the order
   * given. The table uses it for every pair where either ordinal is 5.
   */
  public static class Unconstrained extends Combiner {

    public static Combiner INSTANCE = new Unconstrained();

    protected Unconstrained() {
    }

    @Override
    protected Condition[] apply(Condition leftOperand, Condition rightOperand) {

      return new Condition[]{leftOperand, rightOperand};
    }
  }

  /**
   * Used when both operators are "=": keeps left if the nodes compare equal, otherwise returns no
   * condition.
   */
  public static class EqualFirst extends Combiner {

    public static Combiner INSTANCE = new EqualFirst();

    protected EqualFirst() {
    }

    @Override
    protected Condition[] apply(Condition left, Condition right) {
      int compare = left.getNode().compareWith(right.getNode());
      if (compare == 0) {
        return new Condition[]{left};
      }
      return new Condition[0];
    }
  }

  /**
   * Used for left ">=" and right ">": left is kept only when it compares strictly greater, so a
   * tie keeps the ">" condition.
   */
  public static class MaximumOfPair extends Unconstrained {

    public static Combiner INSTANCE2 = new Condition.MaximumOfPair();

    protected MaximumOfPair() {
    }

    @Override
    protected Condition[] apply(Condition left, Condition right) {
      int compare = left.getNode().compareWith(right.getNode());
      if (compare > 0) {
        return new Condition[]{left};
      }
      return new Condition[]{right};
    }
  }

  /**
   * Used for left "<" and right "<=": runs Minimum with the arguments reversed, so a tie keeps the
   * original left, the "<" condition.
   */
  public static class MinimumSwapped extends Condition.Minimum {

    public static Combiner INSTANCE4 = new MinimumSwapped();

    protected MinimumSwapped() {
    }

    @Override
    protected Condition[] apply(Condition left, Condition right) {
      return super.apply(right, left);
    }
  }

  /**
   * Used for left "<=" and right "<": a tie returns right, the "<" condition.
   */
  public static class Minimum extends Unconstrained {

    public static Combiner INSTANCE3 = new Condition.Minimum();

    protected Minimum() {
    }

    @Override
    protected Condition[] apply(Condition left, Condition right) {
      int compare = left.getNode().compareWith(right.getNode());
      if (compare < 0) {
        return new Condition[]{left};
      }
      return new Condition[]{right};
    }
  }

  /**
   * Used when both operators are ">": it inherits MaximumOrEqual.apply without reversing, so left
   * wins a tie.
   */
  public static class MaximumOrEqualSwapped extends Condition.MaximumOrEqual {

    public static Combiner INSTANCE10 = new MaximumOrEqualSwapped();

    protected MaximumOrEqualSwapped() {
    }
  }

  /**
   * Used when both operators are ">=": left wins when its compareWith result is 0 or positive.
   */
  public static class MaximumOrEqual extends Unconstrained {

    public static Combiner INSTANCE5 = new MaximumOrEqual();

    protected MaximumOrEqual() {
    }

    @Override
    protected Condition[] apply(Condition left, Condition right) {
      int compare = left.getNode().compareWith(right.getNode());
      if (compare >= 0) {
        return new Condition[]{left};
      }
      return new Condition[]{right};
    }
  }

  /**
   * Used when both operators are "<": it inherits MinimumOrEqual.apply without reversing, so left
   * wins a tie.
   */
  public static class MinimumOrEqualSwapped extends Condition.MinimumOrEqual {

    public static Combiner INSTANCE25 = new MinimumOrEqualSwapped();

    protected MinimumOrEqualSwapped() {
    }
  }

  /**
   * Used when both operators are "<=": left wins when its compareWith result is 0 or negative.
   */
  public static class MinimumOrEqual extends Unconstrained {

    public static Combiner INSTANCE21 = new MinimumOrEqual();

    protected MinimumOrEqual() {
    }

    @Override
    protected Condition[] apply(Condition left, Condition right) {
      int compare = left.getNode().compareWith(right.getNode());
      if (compare <= 0) {
        return new Condition[]{left};
      }
      return new Condition[]{right};
    }
  }

  /**
   * Used for left ">" and right ">=": right is kept only when it compares strictly greater than
   * left, otherwise left, the ">" condition, is kept.
   */
  public static class MaximumOfPairSwapped extends Condition.MaximumOfPair {

    public static Combiner INSTANCE11 = new MaximumOfPairSwapped();

    protected MaximumOfPairSwapped() {
    }

    @Override
    protected Condition[] apply(Condition left, Condition right) {
      return super.apply(right, left);
    }
  }

  /**
   * Used for left "=" and right ">=": keeps the equality if its node compares 0 or above the
   * bound, for example a result of 1 gives {left} and -1 gives an empty array.
   */
  public static class GreaterOrEqualFirst extends Unconstrained {

    public static Combiner INSTANCE6 = new GreaterOrEqualFirst();

    protected GreaterOrEqualFirst() {
    }

    @Override
    protected Condition[] apply(Condition left, Condition right) {
      int compare = left.getNode().compareWith(right.getNode());
      if (compare >= 0) {
        return new Condition[]{left};
      }
      return new Condition[0];
    }
  }

  /**
   * Used for left ">=" and right "=": the reversed call keeps right, the equality, when it
   * compares at or above left.
   */
  public static class GreaterOrEqualFirstSwapped extends Condition.GreaterOrEqualFirst {

    public static Combiner INSTANCE7 = new GreaterOrEqualFirstSwapped();

    protected GreaterOrEqualFirstSwapped() {
    }

    @Override
    protected Condition[] apply(Condition left, Condition right) {
      return super.apply(right, left);
    }
  }

  /**
   * Used for left "=" and right ">": the equality survives only when it compares strictly greater.
   */
  public static class GreaterThanFirst extends Unconstrained {

    public static Combiner INSTANCE12 = new GreaterThanFirst();

    protected GreaterThanFirst() {
    }

    @Override
    protected Condition[] apply(Condition left, Condition right) {
      int compare = left.getNode().compareWith(right.getNode());
      if (compare > 0) {
        return new Condition[]{left};
      }
      return new Condition[0];
    }
  }

  /**
   * Used for left ">" and right "=": keeps right when it compares strictly above left.
   */
  public static class GreaterThanFirstSwapped extends Condition.GreaterThanFirst {

    public static Combiner INSTANCE13 = new GreaterThanFirstSwapped();

    protected GreaterThanFirstSwapped() {
    }

    @Override
    protected Condition[] apply(Condition left, Condition right) {
      return super.apply(right, left);
    }
  }

  /**
   * Used for left "=" and right "<": the equality survives only when it compares strictly below.
   */
  public static class LessThanFirst extends Unconstrained {

    public static Combiner INSTANCE17 = new LessThanFirst();

    protected LessThanFirst() {
    }

    @Override
    protected Condition[] apply(Condition left, Condition right) {
      int compare = left.getNode().compareWith(right.getNode());
      if (compare < 0) {
        return new Condition[]{left};
      }
      return new Condition[0];
    }
  }

  /**
   * Used for left "<" and right "=": keeps right when it compares strictly below left.
   */
  public static class LessThanFirstSwapped extends Condition.LessThanFirst {

    public static Combiner INSTANCE24 = new LessThanFirstSwapped();

    protected LessThanFirstSwapped() {
    }

    @Override
    protected Condition[] apply(Condition left, Condition right) {
      return super.apply(right, left);
    }
  }

  /**
   * Used for left "=" and right "<=": the equality survives on a result of 0 or below.
   */
  public static class LessOrEqualFirst extends Unconstrained {

    public static Combiner INSTANCE18 = new LessOrEqualFirst();

    protected LessOrEqualFirst() {
    }

    @Override
    protected Condition[] apply(Condition left, Condition right) {
      int compare = left.getNode().compareWith(right.getNode());
      if (compare <= 0) {
        return new Condition[]{left};
      }
      return new Condition[0];
    }
  }

  /**
   * Used for left "<=" and right "=": keeps right when it compares at or below left.
   */
  public static class LessOrEqualFirstSwapped extends Condition.LessOrEqualFirst {

    public static Combiner INSTANCE20 = new LessOrEqualFirstSwapped();

    protected LessOrEqualFirstSwapped() {
    }

    @Override
    protected Condition[] apply(Condition left, Condition right) {
      return super.apply(right, left);
    }
  }

  /**
   * Used for left "<" and right ">": both are returned, right first, when right's node compares
   * below left's, otherwise an empty array.
   */
  public static class LessThanPairSwapped extends Condition.LessThanPair {

    public static Combiner INSTANCE22 = new LessThanPairSwapped();

    protected LessThanPairSwapped() {
    }

    @Override
    protected Condition[] apply(Condition left, Condition right) {
      return super.apply(right, left);
    }
  }

  /**
   * Used for left "<=" and right ">": both are kept when the upper bound compares above the lower
   * one.
   */
  public static class GreaterThanBoth extends Unconstrained {

    public static Combiner INSTANCE15 = new GreaterThanBoth();

    protected GreaterThanBoth() {
    }

    @Override
    protected Condition[] apply(Condition left, Condition right) {
      int compare = left.getNode().compareWith(right.getNode());
      if (compare > 0) {
        return new Condition[]{left, right};
      }
      return new Condition[0];
    }
  }

  /**
   * Used for left ">" and right "<=": the reversed call returns {right, left} when right compares
   * above left.
   */
  public static class GreaterThanBothSwapped extends Condition.GreaterThanBoth {

    public static Combiner INSTANCE16 = new GreaterThanBothSwapped();

    protected GreaterThanBothSwapped() {
    }

    @Override
    protected Condition[] apply(Condition left, Condition right) {
      return super.apply(right, left);
    }
  }

  /**
   * Used for left ">" and right "<"; it applies the same test as LessThanBoth.
   */
  public static class LessThanPair extends Unconstrained {

    public static Combiner INSTANCE14 = new LessThanPair();

    protected LessThanPair() {
    }

    @Override
    protected Condition[] apply(Condition left, Condition right) {
      int compare = left.getNode().compareWith(right.getNode());
      if (compare < 0) {
        return new Condition[]{left, right};
      }
      return new Condition[0];
    }
  }

  /**
   * Used for left ">=" and right "<": both are kept when the lower bound compares below the upper
   * one.
   */
  public static class LessThanBoth extends Unconstrained {

    public static Combiner INSTANCE8 = new LessThanBoth();

    protected LessThanBoth() {
    }

    @Override
    protected Condition[] apply(Condition left, Condition right) {
      int compare = left.getNode().compareWith(right.getNode());
      if (compare < 0) {
        return new Condition[]{left, right};
      }
      return new Condition[0];
    }
  }

  /**
   * Used for left "<" and right ">=": the reversed call returns {right, left} when right compares
   * below left.
   */
  public static class LessThanBothSwapped extends Condition.LessThanBoth {

    public static Combiner INSTANCE23 = new LessThanBothSwapped();

    protected LessThanBothSwapped() {
    }

    @Override
    protected Condition[] apply(Condition left, Condition right) {
      return super.apply(right, left);
    }
  }

  /**
   * Used for left ">=" and right "<=". A compareWith result of 0 collapses both into one new EQUAL
   * condition on left's node, -1 keeps both, and 1 gives an empty array.
   */
  public static class LessOrEqualPair extends Unconstrained {

    public static Combiner INSTANCE9 = new LessOrEqualPair();

    protected LessOrEqualPair() {
    }

    @Override
    protected Condition[] apply(Condition left, Condition right) {
      int compare = left.getNode().compareWith(right.getNode());
      if (compare == 0) {
        Condition candidate = new Condition(left.getNode(), CompareOperator.EQUAL, OptimizationKind.ValuePropagation);
        return new Condition[]{candidate};
      }
      else if (compare < 0) {
        return new Condition[]{left, right};
      }
      return new Condition[0];
    }
  }

  /**
   * Used for left "<=" and right ">=": on a tie the new EQUAL condition is built on right's node,
   * the ">=" one.
   */
  public static class LessOrEqualPairSwapped extends Condition.LessOrEqualPair {

    public static Combiner INSTANCE19 = new LessOrEqualPairSwapped();

    protected LessOrEqualPairSwapped() {
    }

    @Override
    protected Condition[] apply(Condition left, Condition right) {
      return super.apply(right, left);
    }
  }

  // Rows: ordinal of the left condition; columns: ordinal of the right one.
  private static Combiner[][] dispatchTable = {
    {MinimumOrEqualSwapped.INSTANCE25,
      MinimumSwapped.INSTANCE4,
      LessThanFirstSwapped.INSTANCE24,
      LessThanBothSwapped.INSTANCE23,
      LessThanPairSwapped.INSTANCE22,
      Unconstrained.INSTANCE},
    {Minimum.INSTANCE3,
      MinimumOrEqual.INSTANCE21,
      LessOrEqualFirstSwapped.INSTANCE20,
      LessOrEqualPairSwapped.INSTANCE19,
      GreaterThanBoth.INSTANCE15,
      Unconstrained.INSTANCE},
    {LessThanFirst.INSTANCE17,
      LessOrEqualFirst.INSTANCE18,
      EqualFirst.INSTANCE,
      GreaterOrEqualFirst.INSTANCE6,
      GreaterThanFirst.INSTANCE12,
      Unconstrained.INSTANCE},
    {LessThanBoth.INSTANCE8,
      LessOrEqualPair.INSTANCE9,
      GreaterOrEqualFirstSwapped.INSTANCE7,
      MaximumOrEqual.INSTANCE5,
      MaximumOfPair.INSTANCE2,
      Unconstrained.INSTANCE},
    {LessThanPair.INSTANCE14,
      GreaterThanBothSwapped.INSTANCE16,
      GreaterThanFirstSwapped.INSTANCE13,
      MaximumOfPairSwapped.INSTANCE11,
      MaximumOrEqualSwapped.INSTANCE10,
      Unconstrained.INSTANCE},
    {Unconstrained.INSTANCE,
      Unconstrained.INSTANCE,
      Unconstrained.INSTANCE,
      Unconstrained.INSTANCE,
      Unconstrained.INSTANCE,
      Unconstrained.INSTANCE},
  };

  /**
   * Stateless strategy; each subclass exposes one shared instance that the dispatch table refers
   * to.
   */
  public static abstract class Combiner {

    protected Combiner() {
    }

    protected abstract Condition[] apply(Condition left, Condition right);

    // Combines two conditions at the given position; with no position
    // (Integer.MIN_VALUE) both conditions are returned unchanged.
    public static Condition[] combine(Condition left, Condition right, int selectPos, EvalContext evalContext) {
      // Integer.MIN_VALUE marks "no position": the nodes are left without a position and no test
      // runs.
      if (selectPos == Integer.MIN_VALUE) {
        return new Condition[]{left, right};
      }
      else {
        // Both nodes get the position before apply runs its compareWith calls.
        left.getNode().assignPosition(selectPos, evalContext);
        right.getNode().assignPosition(selectPos, evalContext);
        // Row index is the left ordinal and column index is the right one; for example, left "<"
        // (0) with right ">=" (3) selects LessThanBothSwapped.
        return dispatchTable[left.getOrdinal()][right.getOrdinal()].apply(left, right);
      }
    }

  }
}
