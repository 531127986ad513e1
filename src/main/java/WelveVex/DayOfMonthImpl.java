package WelveVex;

/**
 * DAYOFMONTH: the day of the month, 1 to 31, of the date argument; a null argument gives null.
 */
class DayOfMonthImpl extends BaseFunction {
    public DayOfMonthImpl() {
        super("DAYOFMONTH", 4, 1, 1);
    }

    @Override
    public Object invoke(FunctionCallContext context, Object[] args) throws Exception {
        checkArgumentCount(args);
        if (isNullValue(args[0])) {
            return null;
        }
        return registry.toDateTime(args[0], new DateTimeValue()).getDay();
    }
}
