package WelveVex;

class StdevAggregateFunction extends ColumnInfoFunction {

    /**
     * Instantiate an instance of this class.
     */
    public StdevAggregateFunction() {
        // Uses defaultValue from ColumnInfoFunction.
        super(defaultValue);
    }
}
