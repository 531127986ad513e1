package WelveVex;

class TomorrowStart extends FunctionBase4 {
    public TomorrowStart(Connection2 owner) {
        super(owner);
    }

    @Override
    public String getName() {
        return "TOMORROW";
    }

    @Override
    public Placeholder getValueType() {
        ArrayValue start = new ArrayValue();
        start.addDays(1);
        ArrayValue start2 = new ArrayValue(start.getYear(), start.getMonth(), start.getDay(), 0, 0, 0);
        return new Placeholder(DataType.DATETIME, this.owner.getWriter().format(start2));
    }

    @Override
    public Placeholder getDefaultType() {
        ArrayValue start = new ArrayValue();
        start.addDays(2);
        ArrayValue start2 = new ArrayValue(start.getYear(), start.getMonth(), start.getDay(), 0, 0, 0);
        return new Placeholder(DataType.DATETIME, this.owner.getWriter().format(start2));
    }
}
