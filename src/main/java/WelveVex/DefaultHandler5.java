package WelveVex;

class DefaultHandler5 extends ColumnInfoFunction {

    /**
     * Instantiate an instance of this class.
     */
    public DefaultHandler5() {
        // Uses defaultValue from ColumnInfoFunction.
        super(defaultValue);
    }
}
