package WelveVex;

/**
 * Renders TIME values as text, in the form HH:mm:ss.fff; null stays null and a value that is not
 * a time throws.
 */
class TimeValueCast implements ValueCast {
    @Override
    public Object convert(Object input, TableTransferSettings metadata) throws Exception {
        if (input == null) {
            return null;
        }
        if (input instanceof java.util.Date) {
            return new DateTimeValue(((java.util.Date) input).getTime()).format("HH:mm:ss.fff", metadata.utc);
        }
        else if (input instanceof DateTimeValue) {
            return ((DateTimeValue) input).format("HH:mm:ss.fff", metadata.utc);
        }

        throw new DatabaseException("TimeValueCast",
                "The column type() is not the same as the object type(" + input.getClass().getName() + ")");
    }
}
