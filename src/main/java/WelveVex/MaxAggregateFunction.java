/*
 * An AggregateFunction built with MAX_NAME; all behaviour comes from the base class.
 */
package WelveVex;

class MaxAggregateFunction extends AggregateFunction {
    public MaxAggregateFunction() {
        super(AggregateFunction.MAX_NAME);
    }
}
