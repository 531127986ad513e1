package WelveVex;

/**
 * The result columns of a statement, handed to a ParamVisitor: columns as the source gives them,
 * and fields, the columns the visitor puts out (null until a visitor sets them).
 */
public class StatementBundle {
    public ParsedStatement statement;
    public ColumnInfo2[] columns;
    public ColumnInfo2[] fields;

    public StatementBundle(ParsedStatement statement, ColumnInfo2[] columns) {
        this.statement = statement;
        this.columns = columns;
    }
}
