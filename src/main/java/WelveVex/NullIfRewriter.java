package WelveVex;

final class NullIfRewriter implements RowFilter {
    private static final String NULLIF_NAME = "NULLIF";

    @Override
    public AbstractTaggedValue rewrite(NamedNode expr) throws Exception {
        // Any other function is returned unchanged even when matches was not checked first.
        if (!StringUtils2.equalsIgnoreCase(NULLIF_NAME, expr.getName()))
            return expr;

        FunctionExpression func = (FunctionExpression)expr;
        // CASE arguments: a null operand (searched form), the condition, its result, then the ELSE
        // value.
        CloneableArrayList symList = new CloneableArrayList<>();
        symList.add(null);
        // NULLIF(a, b) becomes CASE WHEN a <> b THEN a ELSE NULL END; a is used twice and so
        // evaluated twice.
        symList.add(new ComparisonCondition((AbstractTaggedValue)func.getArgs().get(0), CompareOperator.NOT_EQUAL,
            (AbstractTaggedValue)func.getArgs().get(1)));
        symList.add(func.getArgs().get(0));
        symList.add(new ValueExpression(Value.nullValue()));
        // The alias is carried over so the output column keeps its name.
        if (expr.hasAlias())
            return new FunctionExpression("CASE", func.getAlias(), symList);
        else
            return new FunctionExpression("CASE", symList);
    }

    @Override
    public boolean matches(NamedNode expr) {
        if (!(expr instanceof FunctionExpression))
            return false;
        FunctionExpression func = (FunctionExpression)expr;
        return StringUtils2.equalsIgnoreCase(NULLIF_NAME, func.getName()) && 2 == func.getArgs().size();
    }
}
