package WelveVex;

/**
 * A rewrite rule made of a script function: a call of the function whose arguments are all
 * literal values is worked out here, with the function's own format3, and replaced by the literal
 * it gives, keeping any alias. Calls with any other argument are left to the store.
 */
final class ConstantFunctionRewriter implements RowFilter {
    private final String name;
    private final FormatterBase function;

    ConstantFunctionRewriter(String name, FormatterBase function) {
        this.name = name;
        this.function = function;
    }

    @Override
    public AbstractTaggedValue rewrite(NamedNode expr) throws Exception {
        FunctionExpression call = (FunctionExpression) expr;
        String[] values = new String[call.getArgs().size()];
        for (int i = 0; i < values.length; i++) {
            // A NULL literal reaches the function as null, which it answers itself.
            values[i] = call.getArgs().get(i).getTagValue().getString(null);
        }
        String result = this.function.format3(values);
        Value value = result == null ? Value.nullValue() : new Value(ValueType.STRING, result);
        return new ValueExpression(null, false, value, call.hasAlias() ? call.getAlias() : call.getName());
    }

    @Override
    public boolean matches(NamedNode expr) {
        if (!(expr instanceof FunctionExpression)) {
            return false;
        }
        FunctionExpression call = (FunctionExpression) expr;
        if (!StringUtils2.equalsIgnoreCase(this.name, call.getName())) {
            return false;
        }
        for (Object arg : call.getArgs()) {
            if (!(arg instanceof ValueExpression)) {
                return false;
            }
        }
        return true;
    }
}
