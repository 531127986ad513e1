/*
 * Supplies shared behaviour for aggregate functions, whose concrete subclasses implement invoke.
 * Its evaluate method works out the result column's type before any rows are seen. A stored type
 * of -99 makes it read the single argument's type and adjust that type by function name; any other
 * stored type is used as is. Either way it returns a ColumnValuePair that carries only metadata
 * and a null second part.
 */
package WelveVex;

abstract class AggregateFunction2 extends Function
{
    /**
     * Returned by isAggregate; it is set once in the constructor and never changed afterwards.
     */
    private boolean distinct;
    
    public AggregateFunction2(final String s, final int n, final boolean distinct) {
        super(s, n, 1, 1);
        this.distinct = distinct;
    }
    
    @Override
    public boolean isVolatile() {
        return true;
    }
    
    @Override
    public abstract Object invoke(final FunctionCallContext p0, final Object[] p1) throws Exception;
    
    /**
     * A type code of -99 means the result type comes from the single argument's type. The value
     * type is preferred over the column type.
     */
    @Override
    public FunctionOperand evaluate(final FunctionOperand[] array) throws Exception {
        int n = this.getType();
        // -99: result type is derived from the argument
        if (n == -99 && this.isWildcard()) {
            // Zero or several arguments cannot yield one source type, so they are rejected with an
            // error that names the function.
            if (array.length != 1) {
                throw ErrorFactory4.newError("Function", ErrorFactory4.format("Wrong list of parameters in the aggregate function {0}", new Object[] { this.getName() }), new Object[0]);
            }
            if (array[0].getValue() != null) {
                n = array[0].getValue().getSqlType();
            }
            else if (array[0].getColumn() != null) {
                n = array[0].getColumn().getColumnType();
            }
            // If neither the value nor the column is set, n stays -99 and reaches these name
            // checks unchanged. Names match without regard to case. For SUM, -6 becomes 4, 4 or 5
            // become -5, and other codes pass through unchanged.
            if (StringUtil.equalsIgnoreCase("SUM", this.getName())) {
                switch (n) {
                    case -6: {
                        n = 4;
                        break;
                    }
                    case 4:
                    case 5: {
                        n = -5;
                        break;
                    }
                }
            }
            else if (StringUtil.equalsIgnoreCase("AVG", this.getName()) || StringUtil.equalsIgnoreCase("MEDIAN", this.getName())) {
                // AVG and MEDIAN keep 3, 91, 92 and 93; every other code becomes 8, including an
                // unresolved -99.
                switch (n) {
                    case 3:
                    case 91:
                    case 92:
                    case 93: {
                        break;
                    }
                    default: {
                        n = 8;
                        break;
                    }
                }
            }
            else if (StringUtil.equalsIgnoreCase("COUNT", this.getName())) {
                // COUNT ignores the argument's type completely.
                n = 4;
            }
            return new ColumnValuePair(new ColumnMetadata(-1, "", "", "", "", this.getName(), this.getName(), n, 0, 0, 0, 0, false, false, false, true, true, false, false, null, null, null), null);
        }
        // Reached when the stored type is not -99, or when a subclass makes isWildcard false; the
        // stored type is then used directly.
        return new ColumnValuePair(new ColumnMetadata(-1, "", "", "", "", this.getName(), this.getName(), n, 0, 0, 0, 0, false, false, false, true, true, false, false, null, null, null), null);
    }
    
    @Override
    public boolean isWildcard() {
        return true;
    }
    
    @Override
    public boolean isAggregate() {
        return this.distinct;
    }
}
