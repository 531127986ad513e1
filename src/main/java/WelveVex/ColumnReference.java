/*
 * A column expression qualified by a table identifier, where the qualifier also builds the parent
 * TableReference. It is built either from explicit strings or by reading tokens and then any
 * suffix the ExpressionParser accepts, and it clones by copying base state plus the column name.
 */
package WelveVex;

/**
 * Column reference as a Expression.
 */
public class ColumnReference extends StatementNode {
    private String name;

    /**
     * The qualifier identifier also becomes the parent TableReference.
     */
    public ColumnReference(String cat, String name, SqlDialect dialect) {
        super(dialect);
        identifier = cat;
        parent = new TableReference(identifier);
        this.name = name;
    }

    public ColumnReference(TokenStream rdr, SqlDialect dialect) throws Exception {
        super(dialect);
        // Skips one token before the qualifier; the token after the qualifier supplies the column
        // name, and parseSuffix then reads whatever follows the column.
        rdr.nextToken();
        identifier = rdr.readIdentifier().text;
        parent = new TableReference(identifier);
        name = rdr.nextToken().text;
        ExpressionParser.parseSuffix(this, rdr);
    }

    /**
     * Used only by clone, which passes a null dialect and then overwrites every field through
     * copyFrom.
     */
    private ColumnReference(SqlDialect dialect) {
        super(dialect);
    }

    public String getName() {
        return name;
    }

    @Override
    public Object clone() {
        ColumnReference column = new ColumnReference(null);
        column.copyFrom(this);
        return column;
    }

    @Override
    protected void copyFrom(StatementNode src) {
        super.copyFrom(src);
        name = ((ColumnReference)src).name;
    }

    @Override
    public void visit(Visitor v) throws Exception {
    }
}
