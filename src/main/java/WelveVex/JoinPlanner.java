/*
 * Builds a cursor chain for a SELECT over joined tables. executeContainer reaches planContainer
 * and then buildResult, which asks planJoins for one cursor per table in the source's first
 * grouping. Each cursor is attached as the child of the previous one. The root is then bound to
 * the source and given an offset and row limit. Depending on the join types, a set of tables is
 * stored on the source's cursor info. The root is kept for getResult; visitables yield null.
 */
package WelveVex;

import java.util.HashSet;
import java.util.List;

public class JoinPlanner extends AbstractDispatcher {

  /**
   * Passed unchanged as the third argument of setWindow on every root cursor.
   */
  private static int maxDepth = 10;

  private ResultSource source;
  private ResultCursor5 result;
  private ExecutionContext factory;

  public ResultCursor5 getResult2() {
    return result;
  }

  JoinPlanner(EvalContext env, ExecutionContext factory, ResultSource source) {
    super(env);
    this.factory = factory;
    this.source = source;
  }

  /**
   * Plans the joins for the given context and binds the resulting cursor to the source.
   */
  private ResultCursor5 buildResult(AbstractContainer<EvalContext> context) throws Exception {
    try {
      // The result field is assigned before binding, so getResult returns the planned cursor even
      // if bindInputs then throws.
      this.result = planJoins(context);
      this.result.bindInputs(this.source, 0, null);

      return result;
    } catch (Exception ex) {
      throw ex;
    }
  }

  private void applyWindow(ResultCursor5 root, AbstractContainer<EvalContext> context) throws
      Exception {
    // set the offset and row count on the root cursor
    root.setWindow(
        FlagUtils.isSet(source.getCursorInfo().getEffectiveOptions()) ? 1 : startOffset(context), rowCount(context),
        maxDepth, source.getCursorInfo().getParserOptions().getPageSize());
  }

  /**
   * Chains one cursor per joined table and sets the offset and row-count limit on the root.
   */
  protected ResultCursor5 planJoins(AbstractContainer<EvalContext> context) throws Exception {

    // Element 0 is the leftmost table; an empty grouping makes get(0) throw.
    List pageRows = source.getGroupings(0);
    TableReference rightContext2 = (TableReference)pageRows.get(0);
    // The condition read from each table supplies the join type for the table after it.
    JoinSpec condition = rightContext2.getCondition();
    ResultCursor5 current2 = prepareQuery(context.getContext(), rightContext2, JoinType.NONE);
    ResultCursor5 root2 = current2;
    HashSet nullRuns = new HashSet();
    boolean preserveLeft = false;
    boolean preserveAll = false;
    for (int i = 1; i < pageRows.size(); i++) {

      // If we're preserving the left columns, then a row is ok with nulls on the left
      if (!preserveLeft && !preserveAll) {
        nullRuns.add(rightContext2);
      }

      JoinType right = condition.getJoinType();
      if (right == JoinType.RIGHT) {
        nullRuns.clear();
      }

      if (right == JoinType.FULL) {
        preserveAll = true;
        nullRuns.clear();
      }
      if (right == JoinType.LEFT) {
        preserveLeft = true;
      }

      rightContext2 = (TableReference)pageRows.get(i);
      ResultCursor5 right2 = prepareQuery(context.getContext(), rightContext2, right);

      // Each new cursor becomes the child of the previous one, forming a single chain under the
      // root.
      current2.attachChild(right2);

      current2 = right2;
      condition = rightContext2.getCondition();
    }

    if (!preserveLeft && !preserveAll) {
      nullRuns.add(rightContext2);
    }

    source.getCursorInfo().setSeenItems(nullRuns);

    // The window is applied to the root, not to the last cursor.
    applyWindow(root2, context);

    return root2;
  }

  /**
   * Returns the starting row given the execution context.
   */
  protected int startOffset(AbstractContainer<EvalContext> context) throws Exception {
    AbstractTaggedValue offset = ((SelectQuery)context.getContext()).getOffset();
    // With no OFFSET clause the start is 0; otherwise the expression is evaluated and read as an
    // int.
    return offset == null ? 0 : offset.evaluate().getInt(0);
  }

  /**
   * Returns the row count limit for this result.
   */
  protected int rowCount(AbstractContainer<EvalContext> context) throws Exception {
    AbstractTaggedValue limit = ((SelectQuery)context.getContext()).getRowCount();
    // With no limit clause the method returns 0.
    return limit == null ? 0 : limit.evaluate().getInt(0);
  }

  private ResultCursor5 prepareQuery(StatementNode columns, TableReference table, JoinType joinType)
      throws Exception {
    // The first table is prepared with JoinType.NONE, and later tables with the join type of their
    // predecessor.
    return factory.prepareQuery(columns, table, joinType);
  }

  protected ResultCursor5 planContainer(AbstractContainer<EvalContext> container, EvalContext context)
      throws Exception {
    return this.buildResult(container);
  }

  protected ResultCursor5 planVisitable(Visitable<EvalContext> visitable, EvalContext context)
      throws Exception {
    return null;
  }

  protected void setup(EvalContext env) {
  }

  @Override
  protected void init(Object env) {
    // The casts below throw ClassCastException if env is not an EvalContext.
    setup((EvalContext)env);
  }

  @Override
  protected Object executeVisitable(Visitable visitable, Object env) throws Exception {
    return planVisitable(visitable, (EvalContext)env);
  }

  @Override
  protected Object executeContainer(AbstractContainer container, Object env) throws Exception {
    return planContainer(container, (EvalContext)env);
  }

  @Override
  public Object getResult() {
    return getResult2();
  }
}
