/*
 * Converts a parsed expression tree into a tree of evaluators by recursive dispatch on each node's
 * runtime type in transform. Each compound node converts its children first and wraps the results.
 * Function calls go to buildFunction, which sends CASE to buildCaseExpression and picks an
 * evaluator class by case-insensitive name for every other call. Literals go through buildLiteral.
 * The class has no instance fields, so the shared INSTANCE can convert many trees.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.List;

public class FormulaConverter implements ExpressionRewriter2 {

    /**
     * The expression transformer instance.
     */
    public static FormulaConverter INSTANCE = new FormulaConverter();

    /**
     * Allocates an expression evaluator that evaluates the given expression.
     *
     * @param e the base expression to wrap.
     * @return the expression evaluator.
     * @throws Exception if a processing error occurs.
     */
    @Override
    public StreamHandler transform(AbstractTaggedValue e) throws Exception {
        // The order of these instanceof checks decides the branch for a node that matches more
        // than one type. A null node matches none of them and falls through to the null check near
        // the end.
        if (e instanceof ValueExpression) {
            return new DefaultExpressionEvaluator(e.getTagValue());
        }

        if (e instanceof BinaryExpression2) {
            BinaryExpression2 b = (BinaryExpression2) e;
            return new BinaryFormula(transform(b.getLeft()), b.getOperator(), transform(b.getRight()));
        }

        if (e instanceof ComparisonCondition) {
            ComparisonCondition c = (ComparisonCondition) e;
            // A FALSE comparison becomes a constant boolean false without converting either
            // operand.
            if (c.getOperator() == CompareOperator.FALSE) {
                return new DefaultExpressionEvaluator(new Value(ValueType.BOOLEAN, "FALSE"));
            }

            StreamHandler left = transform(c.getLeft());
            CompareOperator op = c.getOperator();
            // An array on the right becomes one evaluator per element, kept in element order. Any
            // other right side becomes a single evaluator.
            if (c.getRight() instanceof TypeArray) {
                AbstractTaggedValue[] elements = ((TypeArray) c.getRight()).getElements();
                List<StreamHandler> rights = new ArrayList<StreamHandler>(elements.length);
                for (int i = 0; i < elements.length; i++) {
                    rights.add(transform(elements[i]));
                }

                return new ComparisonFormula(left, op, rights);
            }
            else {
                return new ComparisonFormula(left, op, transform(c.getRight()));
            }
        }

        if (e instanceof FunctionExpression) {
            return buildFunction((FunctionExpression) e);
        }

        if (e instanceof ParameterExpression) {
            return new ResultColumnResolver((ParameterExpression) e);
        }

        if (e instanceof LiteralNode) {
            return buildLiteral((LiteralNode) e);
        }

        // A resolved type reference adds no evaluator of its own; its child is converted in its
        // place.
        if (e instanceof ResolvedTypeRef) {
            return transform(((ResolvedTypeRef) e).getChild());
        }

        if (e instanceof NotExpression) {
            return new NotFunction(transform(((NotExpression) e).getWrapped()));
        }

        if (e instanceof LogicalExpression) {
            LogicalExpression x = (LogicalExpression) e;
            return new LogicalFormula(transform(x.getLeft()), x.getOperator(), transform(x.getRight()));
        }

        if (e instanceof FieldRef) {
            return new ContextAdapter((FieldRef) e);
        }

        // A ValueWrapper is first wrapped in a FieldRef so it is read through the same
        // ContextAdapter as a plain field reference.
        if (e instanceof ValueWrapper) {
            return new ContextAdapter(new FieldRef(((ValueWrapper) e)));
        }

        // With SupportIntervalExpressions on, a ConditionalNode yields null. With it off, the node
        // goes on to the later checks and ends at the unsupported-expression error unless it also
        // matches one of them.
        if (e instanceof ConditionalNode && ConnectionFactory.defaultProperties.getBoolean(ConnectorProperty.SupportIntervalExpressions, false)) {
            return null;
        }

        if (e instanceof NamedValue) {
            return new ConstantValue(((NamedValue) e).getValue());
        }

        // evaluate the inner expression and wrap it
        if (e instanceof WrappedExpression) {
            // reuse the logic in the column expression
            ValueWrapper ref = new ValueWrapper(((WrappedExpression) e).getExpression());
            // The wrapped expression is routed through ValueWrapper and FieldRef so it resolves as a
            // result column.
            FieldRef col = new FieldRef(ref);
            return new ResultColumnResolver(col);
        }

        // Only a null input gets here, so a missing child converts to a null evaluator instead of
        // an error.
        if (e == null) {
            return null;
        }

        throw Messages3.create("Formula", "Unsupported expression.", new Object[]{});
    }

    /**
     * Arguments hold the optional simple operand at index 0 (null for a searched CASE), then
     * WHEN/THEN pairs, then an optional lone ELSE value. With six arguments [x, w1, t1, w2, t2,
     * e], pairs are read at i=1 and i=3, the loop stops at i=5, and e becomes the ELSE. With five
     * arguments there is no ELSE.
     */
    protected StreamHandler buildCaseExpression(FunctionExpression f) throws Exception {
        // retrieve the arguments
        CloneableArrayList args = f.getArguments();

        // check if there is at least one argument
        if (args.size() == 0) {
            throw Messages3.create("Formula", "Invalid CASE clause.", new Object[]{});
        }

        // construct the expression here
        StreamHandler simpleExpr = null;
        // The capacity is a sizing hint equal to the pair count. It is 0 for a single argument,
        // which gives a CASE with no branches.
        List<CaseBranch> whenExprs = new ArrayList<CaseBranch>((args.size() - 1) / 2);
        CaseBranch elseExpr = null;

        // parse the arguments
        AbstractTaggedValue firstArg = (AbstractTaggedValue) args.get(0);
        // check if it is a simple case statement
        if (firstArg != null) {
            simpleExpr = transform(firstArg);
        }

        int i = 1;
        // The loop runs only while at least two arguments remain, so a trailing odd argument is
        // left for the ELSE step.
        while ((i+1) < args.size()) {
            StreamHandler whenExpr = transform((AbstractTaggedValue) args.get(i++));
            if (i >= args.size()) {
                throw Messages3.create("Formula", "It expects the THEN clause.", new Object[]{});
            }

            StreamHandler thenExpr = transform((AbstractTaggedValue) args.get(i++));
            whenExprs.add(new CaseBranch(whenExpr, thenExpr));
        }

        // else
        if (i < args.size()) {
            StreamHandler tmp = transform((AbstractTaggedValue) args.get(i));
            // The ELSE value is stored as a CaseBranch whose condition is
            // DefaultExpressionEvaluator.DEFAULT.
            elseExpr = new CaseBranch(DefaultExpressionEvaluator.DEFAULT, tmp);
        }

        // build the expression
        return new CaseFormula(f, simpleExpr, whenExprs, elseExpr);
    }

    protected StreamHandler buildLiteral(LiteralNode l) throws Exception {
        return new DefaultExpressionEvaluator(l.getTagValue());
    }

    protected StreamHandler buildFunction(FunctionExpression f) throws Exception {
        String fname = f.getName();

        // handle CASE statements
        if (StringUtil2.equalsIgnoreCase("CASE", fname)) {
            return buildCaseExpression(f);
        }

        // transform the arguments
        CloneableArrayList args = f.getArguments();
        // For every name but CASE, all arguments are converted in order before the name is
        // checked. An unsupported argument therefore fails the call whatever the function, and a
        // null argument becomes a null entry.
        List<StreamHandler> fargs = new ArrayList<StreamHandler>(args.size());
        for (int i = 0; i < args.size(); i++) {
            fargs.add(transform((AbstractTaggedValue) args.get(i)));
        }

        // handle CAST
        if (StringUtil2.equalsIgnoreCase("CAST", fname)) {
            return new CastFunction2(f, fargs);
        }
        else if (StringUtil2.equalsIgnoreCase("GREATEST", fname)) {
            return new GreatestFormulaFunction(f, fargs);
        }
        else if (StringUtil2.equalsIgnoreCase("LEAST", fname)) {
            // LEAST maps to LeastFormulaFunction, which is a different class from GREATEST's
            // GreatestFormulaFunction.
            return new LeastFormulaFunction(f, fargs);
        }
        else if (StringUtil2.equalsIgnoreCase("EXPR", fname)) {
            return new ExpressionFunction(f, fargs);
        }
        else if (StringUtil2.equalsIgnoreCase("ISNULL", fname)) {
            return new IsNullFunction(f, fargs);
        }
        else if (StringUtil2.equalsIgnoreCase("SUM", fname)) {
            return new SumExpression(f, fargs);
        }
        else if (StringUtil2.equalsIgnoreCase("AVG", fname)) {
            return new AvgFunction(f, fargs);
        }
        else if (StringUtil2.equalsIgnoreCase("NEGATE", fname)) {
            return new NegateExpression(f, fargs);
        }
        else if (StringUtil2.equalsIgnoreCase("_ROW_NUMBER_", fname)) {
            return new RowNumberFunction(f, fargs);
        }
        else if (StringUtil2.equalsIgnoreCase("MOD", fname)) {
            return new ModFunction(f, fargs);
        }
        else if (StringUtil2.equalsIgnoreCase("JSON_EXTRACT", fname) || StringUtil2.equalsIgnoreCase("JSON_COUNT", fname)
               || StringUtil2.equalsIgnoreCase("JSON_SUM", fname) || StringUtil2.equalsIgnoreCase("JSON_MIN", fname) || StringUtil2.equalsIgnoreCase("JSON_MAX", fname)) {
            return new EncryptFunction(f, fname, fargs);
        }

        // Any other name becomes a generic FormulaFunction that carries the name and the converted
        // arguments.
        return new FormulaFunction(f, f.getName(), fargs);
    }
}
