package WelveVex;

/**
* <b>Purpose:</b> Base for expression nodes backed by a source expression.
*
* <br>
*
*/
public abstract class SourceBackedView extends BinaryExpression
implements FilterableClause, TreeNode3 {

  /** The source expression. */
  AbstractExpression source;

  /**
  * Constructor.
  * @param name  The node name.
  * @param parent  The parent node.
  * @param source  The source expression.
  */
  public SourceBackedView(String name, TreeNode3 parent, AbstractExpression source) {
    super(name, parent);
    // The source is attached as a child and also kept as the filter condition returned by
    // getCondition.
    setScopeRef(source);
    this.source = source;
  }

  /**
  * Builds the column expression representing the node.
  * @param index  The zero-based index.
  * @param position  The ordinal position.
  * @return The column information for the input node.
  */
  @Override
  protected ColumnInfo2 buildColumnInfo(
      int index, int position) {
    String path = getPath();
    // A null path becomes empty, so the column info never holds a null path.
    if (path == null) path = "";
    // The same path serves both path arguments, and the two leading name arguments are empty.
    return new UpperCaseColumnInfo(
        index,
        "",
        "",
        path,
        path,
        getName(),
        getAlias(),
        16,
        0,
        1,
        0,
        0,
        false,
        false,
        false,
        true,
        true,
        false,
        false,
        null,
        null,
        null);
  }

  /**
  * See {@link FilterableClause#getCondition()}.
  */
  @Override
  public AbstractExpression getCondition() {
    return this.source;
  }

  /**
  * See {@link FilterableClause#getSelection()}.
  */
  @Override
  public abstract JoinSpec getSelection();
}
