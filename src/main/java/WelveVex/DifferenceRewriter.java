/*
 * Turns DIFFERENCE(a, b) into a CASE over SOUNDEX(a) and SOUNDEX(b): equal soundex codes give 1,
 * unequal give 0, with NULL as the final entry. accepts admits only a FunctionExpression named
 * DIFFERENCE, in any letter case, with exactly two arguments, and rewrite relies on that check
 * having passed, since it casts the node and reads arguments 0 and 1.
 */
package WelveVex;

class DifferenceRewriter extends ColumnNameMatcher
{

    private String functionName;

    public DifferenceRewriter() {
        this.functionName = "DIFFERENCE";
        this.name = this.functionName;
    }

    @Override
    public AbstractTaggedValue rewrite(NamedNode node) throws Exception {
        CloneableArrayList input = ((FunctionExpression) node).getArgs();
        CloneableArrayList result = new CloneableArrayList<>();

        CloneableArrayList args1 = new CloneableArrayList<>();
        args1.add(input.get(0));
        FunctionExpression exp1 = new FunctionExpression("SOUNDEX", args1);

        CloneableArrayList args2 = new CloneableArrayList<>();
        args2.add(input.get(1));
        FunctionExpression exp2 = new FunctionExpression("SOUNDEX", args2);

        // The CASE argument list is a null head, then condition and value pairs, then NULL; both
        // conditions reuse the same two SOUNDEX nodes.
        result.add(null);
        result.add(new ComparisonCondition(exp1, CompareOperator.EQUAL, null,
                exp2, null));

        result.add(new ValueExpression(ValueType.NUMBER, "1"));

        result.add(new NotExpression(new ComparisonCondition(exp1,
                CompareOperator.EQUAL, null, exp2, null)));

        result.add(new ValueExpression(ValueType.NUMBER, "0"));
        result.add(new ValueExpression(ValueType.NULL, "NULL"));

        // The original alias, when present, is carried onto the CASE.
        if (node.hasAlias()) {
            return new FunctionExpression("CASE", node.getAlias(), result);
        }
        return new FunctionExpression("CASE", result);
    }

    @Override
    public boolean accepts(NamedNode node) {
        if (node instanceof FunctionExpression) {
            FunctionExpression testee = (FunctionExpression) node;
            return (StringUtil2.equalsIgnoreCase(node.getName(), this.name) && 2 == testee
                    .getArgs().size());
        }
        return false;
    }
}
