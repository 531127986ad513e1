/*
 * Rewrites a four-argument INSERT(input, pos, length, newStr) call as CONCAT(SUBSTRING(input, 1,
 * pos-1), newStr, SUBSTRING(input, pos+length)). Calls with any other number of arguments are
 * returned unchanged. With 1-based SUBSTRING, INSERT('abcdef', 2, 3, 'XY') becomes 'a' + 'XY' +
 * 'ef' = 'aXYef'.
 */
package WelveVex;

/**
 * Rewrites the INSERT SQL function.
 */
class InsertSubstringRewriter extends ExpressionFactory implements
        FunctionBuilderFactory {

    private static final String INSERT_KEYWORD = "INSERT";

    @Override
    public AbstractTaggedValue rewrite(NamedNode expr) throws Exception {
        FunctionExpression fcall = (FunctionExpression) expr;
        CloneableArrayList args = fcall.getArgs();

        if (args.size() != 4) {
            return expr;
        }

        AbstractTaggedValue input = (AbstractTaggedValue) args.get(0);
        AbstractTaggedValue pos = (AbstractTaggedValue) args.get(1);
        AbstractTaggedValue length = (AbstractTaggedValue) args.get(2);
        AbstractTaggedValue newStr = (AbstractTaggedValue) args.get(3);

        CloneableArrayList subst1args = new CloneableArrayList(3);
        subst1args.add(input);
        subst1args.add(new ValueExpression(ValueType.NUMBER, "1"));
        // Length pos-1 covers exactly the characters before pos.
        subst1args.add(new BinaryExpression2(BinaryOperator.MINUS,
                pos, new ValueExpression(ValueType.NUMBER, "1")));
        FunctionExpression subst1 = new FunctionExpression("SUBSTRING", subst1args);

        CloneableArrayList subst2args = new CloneableArrayList(2);
        subst2args.add(input);
        // The two-argument form takes everything from pos+length to the end.
        subst2args.add(new BinaryExpression2(BinaryOperator.PLUS,
                pos, length));
        FunctionExpression subst2 = new FunctionExpression("SUBSTRING", subst2args);

        CloneableArrayList concatargs = new CloneableArrayList(3);
        concatargs.add(subst1);
        concatargs.add(newStr);
        concatargs.add(subst2);

        // The CONCAT is built through newFunctionLike, with the original INSERT call passed along.
        FunctionExpression concat = newFunctionLike("CONCAT", concatargs,
                (FunctionExpression) expr);
        return concat;
    }

    @Override
    public boolean isInsert(NamedNode expr) {
        // Matches calls whose function name is INSERT.
        return isNamedFunction(INSERT_KEYWORD, expr);
    }
}
