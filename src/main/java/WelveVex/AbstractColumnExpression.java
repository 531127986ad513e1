/*
 * Base for a column expression built on an alter-table action: it keeps the operation it came
 * from, a list of column-info arguments and three flags for distinct, aggregate and ordered use.
 * The source and the flags are fixed at construction, while the argument list can be replaced
 * later through setArguments.
 */
package WelveVex;

//Represents column with certain logic
public abstract class AbstractColumnExpression extends AlterTableAction {
    protected final AlterOperation source;
    protected final boolean distinct;
    protected final boolean aggregate;
    protected final boolean ordered;
    protected CloneableArrayList<ColumnInfo2> arguments;

    protected AbstractColumnExpression(AlterOperation source,
                                       CloneableArrayList<ColumnInfo2> arguments, 
                                       boolean isDistinct, 
                                       boolean isAggregate,
                                       boolean isOrdered) {

        this.source = source;
        this.arguments = arguments;
        this.distinct = isDistinct;
        this.aggregate = isAggregate;
        this.ordered = isOrdered;
    }

    /**
     * Shortcut for a plain expression: it starts with an empty argument list and all three flags
     * false.
     */
    protected AbstractColumnExpression(AlterOperation source) {
        this(source, new CloneableArrayList<ColumnInfo2>(), false, false, false);
    }

    /**
     * Returns the stored list itself, so changes the caller makes show up in this expression.
     */
    public CloneableArrayList<ColumnInfo2> getArguments() {
        return arguments;
    }

    public boolean isDistinct() {
        return distinct;
    }

    public boolean isOrdered() {
        return ordered;
    }

    public boolean isAggregate() {
        return aggregate;
    }

    public AlterOperation getSource() {
        return source;
    }

    public void setArguments(CloneableArrayList<ColumnInfo2> arguments) {
        this.arguments = arguments;
    }

}
