/*
 * Base for functions whose name, argument-count range and result type are fixed at construction;
 * subclasses supply only invoke. In this class they are non-aggregate, deterministic and
 * supported. resolveResult turns the stored result type into a single column description. For a
 * subclass that reports itself as an aggregate with result type -99, it first takes the type from
 * the one argument and then applies the SUM, AVG/MEDIAN and COUNT rules.
 */
package WelveVex;

abstract class AbstractFunction
implements Invocable {
    private final String name;
    private final int minArgs;
    private final int resultType;
    private final int maxArgs;

    /**
     * The result type sits between the two argument bounds, so callers must pass name, minimum,
     * result type, maximum in that order.
     */
    public AbstractFunction(String name, int minArgs, int resultType, int maxArgs) {
        this.name = name;
        this.minArgs = minArgs;
        this.resultType = resultType;
        this.maxArgs = maxArgs;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public int getMinArgs() {
        return this.minArgs;
    }

    @Override
    public int getMaxArgs() {
        return this.maxArgs;
    }

    @Override
    public int getResultType() {
        return this.resultType;
    }

    @Override
    public boolean isNonDeterministic() {
        return false;
    }

    /**
     * Because this returns false, the -99 branch of resolveResult runs only for subclasses that
     * override it.
     */
    @Override
    public boolean isAggregate() {
        return false;
    }

    @Override
    public abstract Object invoke(FunctionCallContext context, Object[] args) throws Exception;

    @Override
    public boolean isSupported() {
        return true;
    }

    /**
     * Builds the result column description. The type starts from getResultType, and for an aggregate
     * it is then adjusted from the argument's type.
     */
    @Override
    public FunctionOperand resolveResult(FunctionOperand[] mapResources) throws Exception {
        FunctionOperand function;
        int dataType = this.getResultType();
        // -99 marks an aggregate whose result type follows its argument
        if (dataType == -99 && this.isAggregate()) {
            // An aggregate of this kind takes exactly one argument; any other count raises an
            // error naming the function.
            if (mapResources.length != 1) {
                throw ErrorFactory4.newError("Function", ErrorFactory4.format("Wrong list of parameters in the aggregate function {0}", new Object[]{this.getName()}), new Object[0]);
            }
            // The argument's value type takes precedence over its column type; if it has neither,
            // dataType stays -99 through the name checks below.
            if (mapResources[0].getValue() != null) {
                dataType = mapResources[0].getValue().getDataType();
            } else if (mapResources[0].getColumn() != null) {
                dataType = mapResources[0].getColumn().getDataType();
            }
            // Names are compared case-insensitively. For SUM, type -6 becomes 4 and types 4 or 5
            // become -5; any other type is kept.
            if (CoreUtils.equalsIgnoreCase("SUM", this.getName())) {
                switch (dataType) {
                    case -6: {
                        dataType = 4;
                        break;
                    }
                    case 4: 
                    case 5: {
                        dataType = -5;
                        break;
                    }
                }
            } else if (!(!CoreUtils.equalsIgnoreCase("AVG", this.getName()) && !CoreUtils.equalsIgnoreCase("MEDIAN", this.getName()))) {
                switch (dataType) {
                    case 3: 
                    case 91: 
                    case 92: 
                    case 93: {
                        break;
                    }
                    default: {
                        dataType = 8;
                    }
                }
            } else if (CoreUtils.equalsIgnoreCase("COUNT", this.getName())) {
                dataType = 4;
            }
            // Both branches build the same column, with the function name as both name fields and
            // no value attached; only dataType can differ.
            function = new ColumnValuePair(new UpperCaseColumnInfo(-1, "", "", "", "", this.getName(), this.getName(), dataType, 0, 0, 0, 0, false, false, false, true, true, false, false, null, null, null), null);
        } else {
            function = new ColumnValuePair(new UpperCaseColumnInfo(-1, "", "", "", "", this.getName(), this.getName(), dataType, 0, 0, 0, 0, false, false, false, true, true, false, false, null, null, null), null);
        }
        return function;
    }
}
