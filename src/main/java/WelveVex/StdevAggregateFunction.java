package WelveVex;

class StdevAggregateFunction extends AvgAggregateFunction {

    /**
     * Instantiate an instance of this class.
     */
    public StdevAggregateFunction() {
        // Uses defaultValue from AvgAggregateFunction.
        super(defaultValue);
    }
}
