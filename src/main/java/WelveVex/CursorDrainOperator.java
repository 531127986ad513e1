/*
 * A statement node that consumes every remaining token from the cursor when constructed and does
 * nothing when visited; clones are built through the private constructor and copyFrom.
 */
package WelveVex;

final class CursorDrainOperator extends StatementNode {
  public CursorDrainOperator(TokenStream cursor, SqlDialect dialect)
      throws Exception {
    super(dialect);

    while (!cursor.atEnd()) {
      cursor.next();
    }
  }

  private CursorDrainOperator() {
    super(null);
  }

  @Override
  public void visit(Visitor visitor) throws Exception {}

  @Override
  public Object clone() {
    CursorDrainOperator clone = new CursorDrainOperator();
    clone.copyFrom(this);
    return clone;
  }

  @Override
  protected void copyFrom(StatementNode node) {
    super.copyFrom(node);
  }
}
