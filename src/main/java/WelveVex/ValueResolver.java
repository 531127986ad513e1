package WelveVex;

/**
 * Holds one named value and runs the resolve hook on each read.
 */
class ValueResolver {
    private ConnectionContext4 value;
    private String name;

    public ValueResolver(String name) {
        this.name = name;
    }

    // Hook called before the value is returned; does nothing by default.
    public void resolve(ConnectionContext4 data, String message) {
    }

    public void setValue(ConnectionContext4 value) {
        this.value = value;
    }

    public ConnectionContext4 getValue() {
        // The hook sees the current value and name before the value is handed back; a subclass may
        // act on them here.
        resolve(this.value, this.name);
        return this.value;
    }
}
