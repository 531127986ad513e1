/*
 * Rewrites CAST calls whose type argument is constructed, so that the signed integer spellings
 * become INT and the unsigned ones become BIGINT, editing the argument list in place. matches
 * selects function expressions named CAST, ignoring case, and rewrite relies on that check having
 * passed: it casts to FunctionExpression and reads argument index 1 as the type.
 */
package WelveVex;

/**
 * Rewrites the integer target types of the CAST function.
 */
final class CastRewriter implements RowFilter {
    private static final String CAST_NAME = "CAST";
    private static final ValueExpression INT_TYPE = new ValueExpression(ValueType.STRING, "INT");
    private static final ValueExpression BIGINT_TYPE = new ValueExpression(ValueType.STRING, "BIGINT");

    @Override
    public AbstractTaggedValue rewrite(NamedNode expr) throws Exception {
        FunctionExpression cast = (FunctionExpression)expr;
        CloneableArrayList args = cast.getArgs();
        AbstractTaggedValue castType = (AbstractTaggedValue)args.get(1);
        // A type argument that is not constructed is left untouched.
        if (!castType.isConstructed())
            return cast;

        String s = castType.getTagValue().getString("");
        // Signed integer types become INT.
        if (StringUtils2.equalsIgnoreCase("SIGNED INTEGER", s) || StringUtils2.equalsIgnoreCase("SIGNED INT", s)) {
            // The old type is removed and the replacement appended; when the list holds only the
            // value and the type, the new type lands back at index 1. Other spellings such as
            // plain "INTEGER" match neither test and stay unchanged.
            args.remove(castType);
            args.add(INT_TYPE);
        }

        // Unsigned integer types become BIGINT.
        if (StringUtils2.equalsIgnoreCase("UNSIGNED INTEGER", s) || StringUtils2.equalsIgnoreCase("UNSIGNED INT", s)) {
            args.remove(castType);
            args.add(BIGINT_TYPE);
        }
        return cast;
    }

    @Override
    public boolean matches(NamedNode expr) {
        return expr instanceof FunctionExpression && StringUtils2.equalsIgnoreCase(CAST_NAME, expr.getName());
    }
}
