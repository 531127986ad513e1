package WelveVex;

class AvgFunction2 extends AggregateFunction2 {
    public static final String NAME = "AVG";

    public AvgFunction2(boolean partition){
        super("AVG", -99, partition);
    }
    
    @Override
    public Object invoke(FunctionCallContext context, Object[] values) throws Exception {
        // Returns 0 when there are no values; otherwise the first value is passed to
        // BaseObject.asDouble with 0.0.
        Object rs = 0;
        if (values != null &&  values.length > 0) {
            return BaseObject.asDouble(values[0], 0.0);
        }
        return rs;
    }
}
