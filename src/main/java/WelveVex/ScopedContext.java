package WelveVex;

/**
 * Pairs a Column and a Value, exposed through the Argument getters; both are stored as given.
 */
public class ScopedContext implements Argument
{
    private Column context;
    private Value function;

    public ScopedContext(Column context, Value function) {
        this.context = context;
        this.function = function;
    }

    @Override
    public Column getTable() {
        return context;
    }

    @Override
    public Value getMetadata() {
        return function;
    }
}
