package WelveVex;

/**
 * Registers the aggregate under the MAX name with no behaviour of its own.
 */
class DefaultHandler3 extends AggregateFunction {
    public DefaultHandler3() {
        super(AggregateFunction.MAX_NAME);
    }
}
