package WelveVex;

final class NullIfRewriter implements RowFilter {
    private static final String NULLIF_NAME = "NULLIF";

    @Override
    public AbstractTaggedValue rewrite(NamedNode expr) throws Exception {
        // Any other function is returned unchanged even when matches was not checked first.
        if (!StringUtils2.equalsIgnoreCase(NULLIF_NAME, expr.getName()))
            return expr;

        FunctionExpression func = (FunctionExpression)expr;
        // CASE arguments: the operand (null for the searched form), the condition or value compared
        // with the operand, its result, then the ELSE value.
        CloneableArrayList symList = new CloneableArrayList<>();
        symList.add(func.getArgs().get(0));
        // NULLIF(a, b) becomes CASE a WHEN b THEN NULL ELSE a END; a is used twice and so
        // evaluated twice.
        symList.add(func.getArgs().get(1));
        symList.add(new ValueExpression(Value.nullValue()));
        symList.add(func.getArgs().get(0));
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
