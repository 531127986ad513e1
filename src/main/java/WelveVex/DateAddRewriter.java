package WelveVex;

/**
 * Rewrites MySQL's date arithmetic as DATEADD(part, amount, date), keeping any alias:
 * DATE_ADD(d, INTERVAL n unit) and ADDDATE(d, INTERVAL n unit) become DATEADD('unit', n, d);
 * DATE_SUB and SUBDATE add the negated amount. ADDDATE(d, n) and SUBDATE(d, n) without INTERVAL
 * count days. The interval is the node the tree writes for INTERVAL n unit: a ConditionalNode
 * whose start keyword carries the unit.
 */
final class DateAddRewriter implements FunctionBuilderFactory {
    private static final String DATE_ADD_NAME = "DATE_ADD";
    private static final String DATE_SUB_NAME = "DATE_SUB";
    private static final String ADDDATE_NAME = "ADDDATE";
    private static final String SUBDATE_NAME = "SUBDATE";

    private static final ValueExpression DAY_PART = new ValueExpression(new Value(ValueType.STRING, "DAY"));

    @Override
    public AbstractTaggedValue rewrite(NamedNode expr) throws Exception {
        FunctionExpression call = (FunctionExpression) expr;
        AbstractTaggedValue date = call.getArgs().get(0);
        AbstractTaggedValue interval = call.getArgs().get(1);

        AbstractTaggedValue part;
        AbstractTaggedValue amount;
        if (interval instanceof ConditionalNode) {
            ConditionalNode node = (ConditionalNode) interval;
            part = new ValueExpression(new Value(ValueType.STRING, node.getStart().getSchema().name()));
            amount = node.getExpression();
        } else {
            // Only ADDDATE and SUBDATE get here (see matches): a bare amount counts days.
            part = DAY_PART;
            amount = interval;
        }

        // DATE_SUB(d, INTERVAL n unit) is DATEADD(unit, 0 - n, d).
        if (isSubtraction(call.getName())) {
            amount = new BinaryExpression2(BinaryOperator.MINUS, ValueExpression.zero(), amount);
        }

        CloneableArrayList<AbstractTaggedValue> args = new CloneableArrayList<AbstractTaggedValue>();
        args.add(part);
        args.add(amount);
        args.add(date);
        if (call.hasAlias()) {
            return new FunctionExpression("DATEADD", call.getAlias(), args);
        }
        return new FunctionExpression("DATEADD", args);
    }

    @Override
    public boolean matches(NamedNode expr) {
        if (!(expr instanceof FunctionExpression)) {
            return false;
        }
        FunctionExpression call = (FunctionExpression) expr;
        if (2 != call.getArgs().size()) {
            return false;
        }
        String name = call.getName();
        Object interval = call.getArgs().get(1);
        // The INTERVAL must carry its unit; DATE_ADD and DATE_SUB take nothing else.
        if (interval instanceof ConditionalNode) {
            ConditionalNode node = (ConditionalNode) interval;
            if (node.getStart() == null || node.getStart().getSchema() == null) {
                return false;
            }
            return StringUtils2.equalsIgnoreCase(DATE_ADD_NAME, name) || StringUtils2.equalsIgnoreCase(DATE_SUB_NAME, name)
                    || StringUtils2.equalsIgnoreCase(ADDDATE_NAME, name) || StringUtils2.equalsIgnoreCase(SUBDATE_NAME, name);
        }
        return StringUtils2.equalsIgnoreCase(ADDDATE_NAME, name) || StringUtils2.equalsIgnoreCase(SUBDATE_NAME, name);
    }

    private static boolean isSubtraction(String name) {
        return StringUtils2.equalsIgnoreCase(DATE_SUB_NAME, name) || StringUtils2.equalsIgnoreCase(SUBDATE_NAME, name);
    }
}
